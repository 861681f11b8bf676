package com.wellevik.sync;

import com.wellevik.ModuleManager;

/**
 * Requests the sync jobs that {@link SyncService} runs.
 */
public interface SyncManager extends ModuleManager {

    void fetchApplicationChannels();

    void syncSubscribedChannels();

    void syncTags();

    void syncDeviceInfo();

    void syncPushNotificationReports();

    void syncGcmToken();

    void syncAll();

    void cancelAll();
}
