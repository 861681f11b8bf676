/*
 * Turns each sync request into a one-off job for the Firebase JobDispatcher, which later runs
 * SyncService under the request's tag. onAttach builds the dispatcher and enables the SyncService
 * component. onDetach cancels pending jobs, disables the component and drops the dispatcher. Every
 * scheduling method goes through sync, so it must only be called while attached, because the
 * dispatcher field is null before onAttach and after onDetach.
 */
package com.wellevik.sync;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.wellevik.AbstractModuleManager;
import com.wellevik.WelleVikController;
import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.utils.PackageUtils;

/**
 * Schedules sync requests as jobs executed by {@link SyncService}.
 */
public class SyncManagerImpl extends AbstractModuleManager implements SyncManager {

    /* MEMBERS */

    private static final Tag TAG = Tag.SYNC;

    /* Firebase Jobdispatcher objects */
    private FirebaseJobDispatcher mJobDispatcher;

    /* METHODS */

    /* Inheritance */

    @Override
    public void onAttach(WelleVikController controller) {
        super.onAttach(controller);

        mJobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(controller.getApplicationContext()));

        // A failure to enable SyncService is only logged inside the helper, and attaching still
        // completes.
        enableServicesAndReceivers();
    }

    @Override
    public void onDetach(WelleVikController controller) {
        // Must run before the dispatcher is nulled below, since cancelAll dereferences it.
        cancelAll();

        disableServicesAndReceivers();

        mJobDispatcher = null;

        super.onDetach(controller);
    }

    /* Scheduling */

    @Override
    public void fetchApplicationChannels() {
        sync(SyncService.TAG_FETCH_APPLICATION_CHANNELS);
    }

    @Override
    public void syncSubscribedChannels() {
        sync(SyncService.TAG_SYNC_SUBSCRIBED_CHANNELS);
    }

    @Override
    public void syncTags() {
        sync(SyncService.TAG_SYNC_TAGS);
    }

    @Override
    public void syncDeviceInfo() {
        sync(SyncService.TAG_SYNC_DEVICE_INFO);
    }


    @Override
    public void syncPushNotificationReports() {
        sync(SyncService.TAG_SYNC_PUSH_REPORTS);
    }

    @Override
    public void syncGcmToken() {
        sync(SyncService.TAG_SYNC_GCM_TOKEN);
    }

    @Override
    public void syncAll() {
        // Schedules six separate jobs, each under its own tag, so each retries on its own and one
        // failing job does not hold back the others.
        fetchApplicationChannels();
        syncSubscribedChannels();
        syncTags();
        syncDeviceInfo();
        syncPushNotificationReports();
        syncGcmToken();
    }

    @Override
    public void cancelAll() {
        mJobDispatcher.cancelAll();
    }

    private void sync(String syncTag) {
        Logger.i(TAG, "Scheduled synchronization for [" + syncTag + "].");

        // With setReplaceCurrent(true), a new request with the same tag replaces a pending one, so
        // calling syncTags three times quickly leaves one job. The window of 0 to 5 seconds
        // applies once any network is available, and a RESULT_FAIL_RETRY from SyncService is
        // retried with exponential backoff.
        Job job = mJobDispatcher.newJobBuilder()
            .setService(SyncService.class)
            .setTag(syncTag)
            .setRecurring(false)
            .setLifetime(Lifetime.FOREVER)
            .setTrigger(Trigger.executionWindow(0, 5))
            .setReplaceCurrent(true)
            .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
            .setConstraints(Constraint.ON_ANY_NETWORK)
            .build();

        // mustSchedule throws when the job cannot be scheduled instead of returning a result code,
        // so the failure reaches the caller.
        mJobDispatcher.mustSchedule(job);
    }

    /* Helpers */

    private void enableServicesAndReceivers() {
        boolean isSyncServiceEnabled =
            PackageUtils.enableService(getController().getApplicationContext(), SyncService.class.getCanonicalName());

        if (!isSyncServiceEnabled) {
            Logger.e(TAG, "Cannot enable [" + SyncService.class.getCanonicalName() + "].");
        }
    }

    private void disableServicesAndReceivers() {
        boolean isSyncServiceDisabled =
            PackageUtils.disableService(getController().getApplicationContext(), SyncService.class.getCanonicalName());

        if (!isSyncServiceDisabled) {
            Logger.e(TAG, "Cannot disable [" + SyncService.class.getCanonicalName() + "].");
        }
    }
}
