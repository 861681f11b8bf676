/*
 * Declares the push module's operations: turning registration on or off, with an optional project
 * id and completion callback, reading and removing stored pushes, tracking which have been opened,
 * mapping aliases to icon and sound resource ids, and notifying listeners. PushBroadcastReceiver
 * looks a push up by id before showing or opening it, and marks it opened before starting the
 * activity that shows its content.
 */
package com.wellevik.push;

import com.wellevik.Callback;
import com.wellevik.ModuleManager;
import com.wellevik.ResultCallback;
import com.wellevik.models.PushNotification;
import com.wellevik.models.PushNotificationPayload;

import java.util.List;

/**
 * Push registration, the received notifications, their icon and sound resources and the
 * listeners told about each push.
 */
public interface PushNotificationManager extends ModuleManager {

    boolean isPushNotificationsEnabled();

    void enablePushNotificationsWithProjectId();

    void enablePushNotificationsWithProjectId(String projectId);

    void enablePushNotificationsWithProjectId(Callback callback);

    void enablePushNotificationsWithProjectId(String projectId, Callback callback);

    void disablePushNotifications();

    void disablePushNotifications(Callback callback);

    String getGcmToken();

    /**
     * PushBroadcastReceiver treats a null result as a push that does not exist and drops the
     * broadcast.
     */
    PushNotification getPushNotificationById(long pushNotificationId);

    void getPushNotificationsByRange(int fromIndex, int toIndex, ResultCallback<List<PushNotification>> callback);

    String getRawPushNotificationContent(long pushNotificationId);

    PushNotificationPayload getRawPushNotificationPayload(long pushNotificationId);

    int getUnopenedCount();

    /**
     * PushBroadcastReceiver calls this on a tap, after the id was found and before the open intent
     * starts, whatever kind of push it is.
     */
    void markAsOpened(long pushNotificationId);

    void removePushNotification(long pushNotificationId);

    void removeAllPushNotifications();

    int getStatusBarIcon();

    void setStatusBarIcon(int iconRes);

    boolean hasIconResource(String alias);

    void registerIconResource(String alias, int resourceId);

    void unregisterIconResource(String alias);

    void unregisterAllIconResources();

    boolean hasSoundResource(String alias);

    void registerSoundResource(String alias, int resourceId);

    void unregisterSoundResource(String alias);

    void unregisterAllSoundResources();

    void addPushNotificationListener(PushNotificationListener pushNotificationListener);

    void removePushNotificationListener(PushNotificationListener pushNotificationListener);

    /**
     * Told about each push notification received.
     */
    interface PushNotificationListener {

        void onPushReceived(PushNotification pushNotification);
    }
}
