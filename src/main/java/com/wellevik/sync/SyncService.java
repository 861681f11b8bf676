package com.wellevik.sync;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.SimpleJobService;
import com.wellevik.ChannelManagerImpl;
import com.wellevik.DeviceManager;
import com.wellevik.WelleVikController;
import com.wellevik.TagManagerImpl;
import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.exceptions.PmaDatabaseError;
import com.wellevik.exceptions.PmaNetworkError;
import com.wellevik.exceptions.PmaNotInitializedError;
import com.wellevik.exceptions.WelleVikError;
import com.wellevik.push.PushNotificationManagerImpl;

/**
 * Composite synchronization service capable of executing different synchronizations.
 */
public class SyncService extends SimpleJobService {

    /* MEMBERS */

    /*
     * Sync methods tags. Each value is both the job tag set by SyncManagerImpl and a case of the
     * switch in onRunJob. Values must stay distinct, because jobs with the same tag replace one another.
     */
    static final String TAG_FETCH_APPLICATION_CHANNELS = "FETCH_APPLICATION_CHANNELS";
    static final String TAG_SYNC_SUBSCRIBED_CHANNELS = "SYNC_SUBSCRIBED_CHANNELS";
    static final String TAG_SYNC_DEVICE_INFO = "SYNC_DEVICE_INFO";
    static final String TAG_SYNC_TAGS = "TAG_SYNC_TAGS";
    static final String TAG_SYNC_PUSH_REPORTS = "SYNC_PUSH_REPORTS";
    static final String TAG_SYNC_GCM_TOKEN = "SYNC_GCM_TOKEN";

    private static final Tag TAG = Tag.GENERAL;

    /* Main library's Controller */
    private WelleVikController mWelleVikController;

    /* METHODS */

    /* Inheritance */

    @Override
    public int onRunJob(JobParameters job) {
        /* Get the sync tag */
        String syncTag = job.getTag();

        // Every WelleVikError below ends in RESULT_FAIL_RETRY, so the dispatcher reschedules the
        // job. This includes a missing device key, an unknown tag and a missing controller.
        try {
            /* Acquire Controller in context of this Service */
            acquireController();

            /* Sync requires a valid Device Key, try to receive it */
            if (!getDeviceManager().tryRefreshDeviceKey()) {
                /* We don't have a valid Device Key, just request a repeat... */
                throw new PmaNetworkError("Cannot perform sync without valid Device Key.");
            }

            /* Ensure that Device exists on the server */
            if (!getDeviceManager().tryRefreshDeviceDetails()) {
                /* Device doesn't exist on the server, just request a repeat... */
                throw new PmaNetworkError("Cannot perform sync without sending first Device details.");
            }

            /* Perform sync */
            boolean isSyncSuccessful;
            switch (syncTag) {
                case TAG_SYNC_DEVICE_INFO:
                    isSyncSuccessful = getDeviceManager().syncDeviceInfo();
                    break;
                case TAG_SYNC_GCM_TOKEN:
                    isSyncSuccessful = getPushNotificationManager().syncGcmToken();
                    break;
                case TAG_FETCH_APPLICATION_CHANNELS:
                    isSyncSuccessful = getChannelManager().syncApplicationChannels();
                    break;
                case TAG_SYNC_SUBSCRIBED_CHANNELS:
                    isSyncSuccessful = getChannelManager().syncSubscribedChannels();
                    break;
                case TAG_SYNC_TAGS:
                    isSyncSuccessful = getTagManager().syncTags();
                    break;
                case TAG_SYNC_PUSH_REPORTS:
                    isSyncSuccessful = getPushNotificationManager().syncPushNotificationReports();
                    break;
                default:
                    // An unsupported tag is raised as a WelleVikError, so it is caught below and
                    // also returns RESULT_FAIL_RETRY.
                    throw new PmaDatabaseError("Sync tag is unsupported [" + syncTag + "].");
            }

            /* Analyze result and determine if sync should be repeated */
            return (isSyncSuccessful ? RESULT_SUCCESS : RESULT_FAIL_RETRY);
        } catch (WelleVikError e) {
            Logger.log(TAG, "Sync process failed for [" + syncTag + "].", e);

            /* Continue to repeat the sync */
            return RESULT_FAIL_RETRY;
        }
    }

    /* Helpers */

    private void acquireController() {
        // Initialize library, if not yet initialized
        if (!WelleVikController.isInitialized()) {
            // A job can start in a process where the app has not yet initialized the library, so
            // the service initializes it with the application context.
            WelleVikController.initialize(getApplicationContext());
        }

        mWelleVikController = WelleVikController.getInstance();
    }

    /**
     * PmaNotInitializedError is a WelleVikError, so onRunJob reports it as a retry rather than
     * crashing.
     */
    private WelleVikController getController() throws WelleVikError {
        if (mWelleVikController == null) {
            throw new PmaNotInitializedError();
        }

        return mWelleVikController;
    }

    private DeviceManager getDeviceManager() {
        return getController().getDeviceManager();
    }

    private PushNotificationManagerImpl getPushNotificationManager() {
        // The sync methods used by onRunJob exist on the implementation classes, hence the casts.
        // The controller must return these classes, because onRunJob does not catch
        // ClassCastException.
        return (PushNotificationManagerImpl) getController().getPushNotificationManager();
    }

    private ChannelManagerImpl getChannelManager() {
        return (ChannelManagerImpl) getController().getChannelManager();
    }

    private TagManagerImpl getTagManager() {
        return (TagManagerImpl) getController().getTagManager();
    }
}
