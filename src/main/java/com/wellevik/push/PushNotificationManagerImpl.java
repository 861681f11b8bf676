/*
 * Receives, stores and reports push notifications for the SDK, and manages the FCM token that lets
 * the server reach this device. Enabling fetches a token, registers it with the server through
 * SendDeviceTokenTask, then saves the token, its validity flag and the project ID in the
 * device-info table. Incoming messages arrive as in-process local broadcasts and follow one path:
 * decode the JSON payload, persist it, add a delivered report when it has a sending key, tell
 * registered listeners, then send an explicit broadcast to the app's PushBroadcastReceiver
 * subclass. Token, report and stored-notification changes share one fair ReentrantLock, taken
 * either directly or through withLock on a ModuleTask, so enabling, disabling, syncing and
 * receiving never interleave. onAttach must run before the other methods, because it creates the
 * listener set and registers the receivers that onDetach later removes.
 */
package com.wellevik.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.JsonObject;
import com.wellevik.AbstractModuleManager;
import com.wellevik.Callback;
import com.wellevik.ModuleManager;
import com.wellevik.WelleVikController;
import com.wellevik.ResultCallback;
import com.wellevik.database.DatabaseManager;
import com.wellevik.database.dao.DeviceInfoDao;
import com.wellevik.database.dao.NotificationResourcesDao;
import com.wellevik.database.dao.PushNotificationReportsDao;
import com.wellevik.database.dao.PushNotificationsDao;
import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.exceptions.PmaDatabaseError;
import com.wellevik.exceptions.PmaDeviceDeletedError;
import com.wellevik.exceptions.WelleVikError;
import com.wellevik.models.DeepPushNotificationImpl;
import com.wellevik.models.PushNotification;
import com.wellevik.models.PushNotificationImpl;
import com.wellevik.models.PushNotificationPayload;
import com.wellevik.models.RichPushNotificationImpl;
import com.wellevik.models.WebPushNotificationImpl;
import com.wellevik.models.database.PushNotificationReport;
import com.wellevik.models.database.PushNotificationStatus;
import com.wellevik.tasks.DeleteDeviceTokenTask;
import com.wellevik.tasks.ModuleTask;
import com.wellevik.tasks.SendDeviceTokenTask;
import com.wellevik.tasks.sync.SyncPushReportsTask;
import com.wellevik.utils.CompatibilityUtils;
import com.wellevik.utils.JsonParser;
import com.wellevik.utils.PackageUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;

public final class PushNotificationManagerImpl extends AbstractModuleManager implements PushNotificationManager {

    /**
     * Key in the FCM data map whose value is the raw JSON payload; a message whose map lacks this
     * key, or holds an empty value under it, is dropped before anything is stored.
     */
    private static final String EXTRAS_FCM_PAYLOAD = "payload";

    private static final Tag TAG = Tag.PUSH;

    /**
     * Listeners are called synchronously for each stored push. A CopyOnWriteArraySet lets a
     * listener add or remove listeners during the loop in onPushNotificationReceived without a
     * ConcurrentModificationException. The field is null before onAttach and after onDetach, so
     * adding or removing a listener then throws NullPointerException.
     */
    private Set<PushNotificationListener> mPushNotificationListeners;
    /**
     * The same receiver instances are kept so that onDetach can unregister exactly what onAttach
     * registered.
     */
    private LocalFcmMessageReceiver mLocalFcmMessageReceiver;
    private LocalFcmTokenRefreshReceiver mLocalFcmTokenRefreshReceiver;
    /**
     * Fair lock, so waiting threads acquire it in arrival order. It must be reentrant:
     * validateGcmTokenFromServer holds it while calling notifyGcmTokenToInvalidate, which locks it
     * again on the same thread, and locked tasks call locked methods in the same way.
     */
    private ReentrantLock mLock;

    /**
     * Status-bar icon resource id, kept only in memory. It reads 0 until setStatusBarIcon is
     * called and is not saved anywhere.
     */
    private int mStatusBarIconRes;

    public PushNotificationManagerImpl() {
        mLock = new ReentrantLock(true);
    }

    @Override
    public void onAttach(WelleVikController controller) {
        super.onAttach(controller);

        Context context = getController().getApplicationContext();
        // Both receivers are registered on LocalBroadcastManager, so only broadcasts sent inside
        // this process reach them, one receiver per action string.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        mLocalFcmMessageReceiver = new LocalFcmMessageReceiver();
        IntentFilter messageFilter = new IntentFilter("com.wellevik.push.intent.PUSH_RECEIVED");
        localBroadcastManager.registerReceiver(mLocalFcmMessageReceiver, messageFilter);

        mLocalFcmTokenRefreshReceiver = new LocalFcmTokenRefreshReceiver();
        IntentFilter tokenRefreshFilter = new IntentFilter("com.wellevik.push.intent.TOKEN_REFRESH");
        localBroadcastManager.registerReceiver(mLocalFcmTokenRefreshReceiver, tokenRefreshFilter);

        // Created here rather than in the constructor, so listeners can be added only while the
        // manager is attached.
        mPushNotificationListeners = new CopyOnWriteArraySet<>();

        // A stored non-empty token is what counts as enabled. The FCM listener service is switched
        // on again at each attach, so an app that enabled push earlier keeps getting messages
        // after a restart.
        if (isPushNotificationsEnabled()) {
            tryEnableServicesAndReceivers();
        }
    }

    @Override
    public void onDetach(WelleVikController controller) {
        Context context = controller.getApplicationContext();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        // Each receiver is unregistered before its field is nulled, because the same instance is
        // needed to unregister it.
        localBroadcastManager.unregisterReceiver(mLocalFcmMessageReceiver);
        mLocalFcmMessageReceiver = null;
        localBroadcastManager.unregisterReceiver(mLocalFcmTokenRefreshReceiver);
        mLocalFcmTokenRefreshReceiver = null;

        mPushNotificationListeners.clear();
        mPushNotificationListeners = null;

        // The listener service is disabled on every detach, whether or not push was enabled. A
        // failure is only logged and does not stop the detach.
        tryDisableServicesAndReceivers();

        super.onDetach(controller);
    }

    @Override
    public boolean isPushNotificationsEnabled() {
        // Only the token counts here. A token marked invalid, or one saved without a project ID,
        // still reports enabled.
        return !TextUtils.isEmpty(getGcmToken());
    }

    @Override
    public void enablePushNotificationsWithProjectId() {
        Context appContext = getController().getApplicationContext();
        // The project ID is read from the app manifest meta-data key. If that entry is missing or
        // empty, the two-argument overload throws NullPointerException.
        String projectId = PackageUtils.getStringMetadata(appContext, "com.wellevik.project_id");
        enablePushNotificationsWithProjectId(projectId, null);
    }

    @Override
    public void enablePushNotificationsWithProjectId(String projectId) {
        enablePushNotificationsWithProjectId(projectId, null);
    }

    @Override
    public void enablePushNotificationsWithProjectId(Callback callback) {
        Context appContext = getController().getApplicationContext();
        String projectId = PackageUtils.getStringMetadata(appContext, "com.wellevik.project_id");
        enablePushNotificationsWithProjectId(projectId, callback);
    }

    @Override
    public void enablePushNotificationsWithProjectId(String projectId, Callback callback) {
        // Checked on the caller's thread before any task is built, so a bad argument throws at
        // once instead of arriving through the callback.
        if (TextUtils.isEmpty(projectId)) {
            throw new NullPointerException("Argument [projectId] cannot be NULL or empty.");
        }

        // Runs under mLock, so enabling cannot interleave with disabling, token sync or an
        // incoming push.
        new EnablePushWithProjectIdTask(this, projectId)
                .withLock(mLock)
                .execute(callback);
    }

    @Override
    public void disablePushNotifications() {
        disablePushNotifications(null);
    }

    @Override
    public void disablePushNotifications(Callback callback) {
        // Same lock as enabling, so an enable and a disable started together run one after the
        // other.
        new DisablePushTask(this)
                .withLock(mLock)
                .execute(callback);
    }

    /**
     * A token refresh from FCM only marks the stored token invalid and asks for a sync.
     * SyncGcmTokenTask then fetches and registers a fresh token.
     */
    private void onGcmTokenRefreshSignalReceived() {
        notifyGcmTokenToInvalidate();
    }

    /**
     * Runs SyncGcmTokenTask under the lock and blocks until it returns. A null result is reported
     * as false.
     */
    public boolean syncGcmToken() {
        SyncGcmTokenTask task = new SyncGcmTokenTask(this)
                .withLock(mLock);
        Boolean result = task.execute();
        return result != null ? result : false;
    }

    /**
     * Runs SyncPushNotificationReportsTask under the lock. A null result is reported as false,
     * just as a failed send is.
     */
    public boolean syncPushNotificationReports() {
        SyncPushNotificationReportsTask task = new SyncPushNotificationReportsTask(this)
                .withLock(mLock);
        Boolean result = task.execute();
        return result != null ? result : false;
    }

    /**
     * Compares the token the server holds with the local one. If push is enabled locally and the
     * server's token is empty or different, the local token is marked invalid so the next sync
     * registers again. Example: local "abc" with server "" or "xyz" invalidates the token. An
     * empty local token does nothing, because push then counts as disabled.
     */
    public void validateGcmTokenFromServer(String serverGcmToken) {
        mLock.lock();
        try {
            // isPushNotificationsEnabled is checked first, so getGcmToken() is known to be
            // non-empty here and the equals call cannot hit null.
            if (isPushNotificationsEnabled() && (TextUtils.isEmpty(serverGcmToken) || !getGcmToken().equals(serverGcmToken))) {
                Logger.w(TAG, "Server GCM token was found to be invalid.");
                notifyGcmTokenToInvalidate();
            }
        } finally {
            mLock.unlock();
        }
    }

    public void notifyPushReportsToInvalidate() {
        mLock.lock();
        try {
            // Deletes every stored report, sent or not, while holding the lock. A failure is only
            // logged.
            if (getDatabaseManager().getPushNotificationReportsDao().deleteAll()) {
                Logger.i(TAG, "Deleted all Push Notification reports.");
            } else {
                Logger.e(TAG, "Could not delete all Push Notification reports.");
            }
        } finally {
            mLock.unlock();
        }
    }

    public void notifyGcmTokenToInvalidate() {
        mLock.lock();
        try {
            // Only the validity flag is cleared and the token stays. isPushNotificationsEnabled
            // therefore stays true while the sync replaces the token.
            if (getDeviceInfoDao().setGcmTokenValid(false)) {
                Logger.i(TAG, "Invalidated GCM token.");
            } else {
                Logger.e(TAG, "Could not invalidate GCM token.");
            }

            String projectId = getProjectId();
            // A sync is requested only when a project ID was saved, because SyncGcmTokenTask
            // cancels without one.
            if(!TextUtils.isEmpty(projectId)) {
                getController().getSyncManager().syncGcmToken();
            }
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public String getGcmToken() {
        return getDeviceInfoDao().getGcmToken();
    }

    /**
     * Writes the token and its validity flag in one transaction so the two never disagree. The
     * flag is true exactly when the token is non-empty, so setGcmToken(null) both clears the token
     * and marks it invalid. If either write fails, the transaction rolls back and the method
     * returns false instead of throwing.
     */
    private boolean setGcmToken(String gcmToken) {
        boolean isSuccessful = true;

        getDatabaseManager().beginTransaction();
        try {
            if (!getDeviceInfoDao().setGcmToken(gcmToken)) {
                throw new PmaDatabaseError("Could not persist GCM token.");
            }
            if (!getDeviceInfoDao().setGcmTokenValid(!TextUtils.isEmpty(gcmToken))) {
                throw new PmaDatabaseError("Could not persist GCM token validity state.");
            }

            getDatabaseManager().commitTransaction();
            Logger.i(TAG, "GCM token set to [" + gcmToken + "].");
        } catch (PmaDatabaseError error) {
            getDatabaseManager().rollbackTransaction();
            Logger.log(TAG, "Could not set GCM token.", error);
            isSuccessful = false;
        }

        return isSuccessful;
    }

    private boolean isGcmTokenValid() {
        return getDeviceInfoDao().isGcmTokenValid();
    }

    private String getProjectId() {
        return getDeviceInfoDao().getProjectId();
    }

    /**
     * Not transactional by itself. EnablePushWithProjectIdTask and DisablePushTask pair it with
     * setGcmToken inside their own transaction.
     */
    private boolean setProjectId(String projectId) {
        boolean isSuccessful = getDeviceInfoDao().setProjectId(projectId);
        if (isSuccessful) {
            Logger.i(TAG, "Project ID set to [" + projectId + "].");
        } else {
            Logger.e(TAG, "Could not set Project ID.");
        }
        return isSuccessful;
    }

    @Override
    public PushNotification getPushNotificationById(long pushNotificationId) {
        // Reads without taking the lock. An unknown id returns null instead of throwing.
        com.wellevik.models.database.PushNotification internalPushNotification = getPushNotificationsDao().getById(pushNotificationId);
        PushNotification pushNotification = null;
        if (internalPushNotification != null) {
            pushNotification = assemblePushNotification(internalPushNotification);
        }
        return pushNotification;
    }

    @Override
    public void getPushNotificationsByRange(int fromIndex, int toIndex, ResultCallback<List<PushNotification>> callback) {
        // The callback is required because the list is delivered only through it. Both indexes are
        // passed to the DAO unchanged.
        if (callback == null) {
            throw new NullPointerException("Argument [callback] cannot be NULL.");
        }

        new FetchPushNotificationsByRangeTask(this, fromIndex, toIndex)
                .execute(callback);
    }

    @Override
    public String getRawPushNotificationContent(long pushNotificationId) {
        com.wellevik.models.database.PushNotification internalPushNotification = getPushNotificationsDao().getById(pushNotificationId);
        // Returns the stored JSON exactly as it was received, or null when no row has this id.
        return internalPushNotification != null
                ? internalPushNotification.getContent()
                : null;
    }

    @Override
    public PushNotificationPayload getRawPushNotificationPayload(long pushNotificationId) {
        // The stored content is decoded again on every call. No row gives null.
        String rawPushContent = getRawPushNotificationContent(pushNotificationId);
        return rawPushContent != null
                ? decodePushNotificationPayload(rawPushContent)
                : null;
    }

    @Override
    public int getUnopenedCount() {
        // The count query runs under the lock so it cannot interleave with a receive or a
        // mark-as-opened.
        mLock.lock();
        try {
            return getDatabaseManager().getPushNotificationsDao().getUnopenedCount();
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public void markAsOpened(long pushNotificationId) {
        // The caller gets no result. The cast gives the null argument the Callback type, which
        // selects that form of execute. The task runs under mLock.
        new MarkPushNotificationAsOpenedTask(this, pushNotificationId)
                .withLock(mLock)
                .execute((Callback) null);
    }

    @Override
    public void removePushNotification(long pushNotificationId) {
        mLock.lock();
        try {
            com.wellevik.models.database.PushNotification pushNotification = getDatabaseManager()
                    .getPushNotificationsDao()
                    .getById(pushNotificationId);
            // Deleting an unknown id is only a warning, so calling this twice for the same id is
            // harmless.
            if (pushNotification == null) {
                String msg = "Trying to delete inexistent local Push Notifications [Id=" + pushNotificationId + "].";
                Logger.w(TAG, msg);
                return;
            }

            if (!getDatabaseManager().getPushNotificationsDao().delete(pushNotification)) {
                String msg = "Could not delete local Push Notifications [" + pushNotificationId + "].";
                Logger.e(TAG, msg);
            }
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public void removeAllPushNotifications() {
        mLock.lock();
        try {
            // Deletes every stored notification. Reports for those notifications are a separate
            // table and are not touched here.
            if (!getDatabaseManager().getPushNotificationsDao().deleteAll()) {
                String msg = "Could not delete all local Push Notifications.";
                Logger.e(TAG, msg);
            }
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public int getStatusBarIcon() {
        return mStatusBarIconRes;
    }

    @Override
    public void setStatusBarIcon(int iconRes) {
        // Any int is accepted; the value is not checked against resources.
        mStatusBarIconRes = iconRes;
    }

    /**
     * Main receive path, run entirely under mLock. The payload is checked, stored, reported as
     * delivered, passed to listeners and broadcast to the app. Every early return before the
     * insert leaves nothing stored. A failed report insert still goes on to listeners and the
     * broadcast.
     */
    private void onPushNotificationReceived(HashMap<String, String> pushNotificationData) {
        mLock.lock();
        try {
            String pushNotificationPayloadString = null;

            if (pushNotificationData != null) {
                // Only the payload entry of the FCM data map is read; other keys are ignored.
                pushNotificationPayloadString = pushNotificationData.get(EXTRAS_FCM_PAYLOAD);
            }

            if (TextUtils.isEmpty(pushNotificationPayloadString)) {
                Logger.w(TAG, "Push Notification's payload is empty.");
                return;
            }

            PushNotificationPayload pushNotificationPayload = decodePushNotificationPayload(pushNotificationPayloadString);
            if (pushNotificationPayload == null) {
                Logger.e(TAG, "Push Notification's payload is corrupted.");
                return;
            }

            // A payload without the pma block is treated as not made for this SDK, and is dropped
            // before anything is stored.
            if (pushNotificationPayload.getPma() == null) {
                Logger.w(TAG, "Received Push Notification incompatible with WelleVik SDK.");
                return;
            }

            String msg = "Received Push Notification [Content=" + pushNotificationPayloadString + "].";
            getController().getLogManager().addSdkLog(msg);
            Logger.i(TAG, msg);

            // The raw JSON string is stored, not the decoded object. Every later read decodes it
            // again.
            com.wellevik.models.database.PushNotification pushNotification =
                    new com.wellevik.models.database.PushNotification(pushNotificationPayloadString);

            // If storage fails, listeners and the app receiver never hear of the push.
            if (!getDatabaseManager().getPushNotificationsDao().insert(pushNotification)) {
                Logger.e(TAG, "Cannot persist Push Notification.");
                return;
            }

            // A report is created only when a sending key is present. TYPE_DELIVERED marks the
            // notification as received.
            String pushNotificationSendingKey = pushNotificationPayload.getPma().getSendingKey();
            // Example: a sending key "k1" stores a delivered report for "k1".
            // MarkPushNotificationAsOpenedTask later finds that report by the same key and
            // upgrades it.
            if (!TextUtils.isEmpty(pushNotificationSendingKey)) {
                PushNotificationReportsDao dao = getController().getDatabaseManager().getPushNotificationReportsDao();
                PushNotificationReport pushNotificationReport = new PushNotificationReport(
                        pushNotificationSendingKey,
                        PushNotificationStatus.TYPE_DELIVERED
                );

                if (!dao.insert(pushNotificationReport)) {
                    Logger.e(TAG, "Cannot persist Push Notification report.");
                } else {
                    // A report sync is requested only after the report row has been written.
                    getController().getSyncManager().syncPushNotificationReports();
                }
            }

            // Built once and shared by every listener. Listeners run on this thread while mLock is
            // held, so a slow listener delays every other locked operation.
            final PushNotification pushNotificationForListeners = assemblePushNotification(pushNotification);
            for (PushNotificationListener listener : mPushNotificationListeners) {
                listener.onPushReceived(pushNotificationForListeners);
            }

            // An explicit intent aimed at the first manifest receiver that extends
            // PushBroadcastReceiver. Without one, the stored push is not broadcast.
            Class<?> pushBroadcastReceiverClass = getPushBroadcastReceiverClass();
            if (pushBroadcastReceiverClass == null) {
                Logger.e(TAG, "No receiver extends PushBroadcastReceiver.");
                return;
            }
            // An explicit component intent, so only the resolved receiver gets it. It carries the
            // stored row id rather than the payload.
            Intent broadcastIntent = new Intent(getController().getApplicationContext(), pushBroadcastReceiverClass);
            broadcastIntent.putExtra(PushBroadcastReceiver.EXTRAS_NOTIFICATION_ID, pushNotification.getId());
            // The action travels as an extra; the intent's own action is not set.
            broadcastIntent.putExtra(PushBroadcastReceiver.EXTRAS_ACTION, "com.wellevik.push.intent.RECEIVE");
            getController().getApplicationContext().sendBroadcast(broadcastIntent);
        } finally {
            mLock.unlock();
        }
    }

    private PushNotificationPayload decodePushNotificationPayload(String content) {
        // Every decode in this class goes through here, so the stored content and the incoming
        // payload are parsed the same way.
        return JsonParser.parse(content, PushNotificationPayload.class);
    }

    /**
     * Turns a stored row into the public model. The subclass is chosen by the first non-empty
     * link, in the order rich URL, web URL, deep link. For example, a payload with both a web URL
     * and a deep link becomes WebPushNotificationImpl. Display fields come from the gcm block, the
     * sending key and silent flag from the pma block, and the user block is passed on as its JSON
     * text.
     */
    private PushNotification assemblePushNotification(com.wellevik.models.database.PushNotification internalPushNotification) {
        PushNotificationPayload pushNotificationPayload = decodePushNotificationPayload(internalPushNotification.getContent());
        PushNotificationImpl pushNotification;

        if (!TextUtils.isEmpty(pushNotificationPayload.getRichPushUrl())) {
            pushNotification = new RichPushNotificationImpl(pushNotificationPayload.getRichPushUrl());
        } else if (!TextUtils.isEmpty(pushNotificationPayload.getWebUrl())) {
            pushNotification = new WebPushNotificationImpl(pushNotificationPayload.getWebUrl());
        } else if (!TextUtils.isEmpty(pushNotificationPayload.getDeepLink())) {
            pushNotification = new DeepPushNotificationImpl(pushNotificationPayload.getDeepLink());
        } else {
            pushNotification = new PushNotificationImpl();
        }

        // Id, opened state and creation time come from the database row, not the payload, so they
        // reflect local state such as markAsOpened.
        pushNotification.setId(internalPushNotification.getId());
        pushNotification.setOpened(internalPushNotification.isOpened());
        pushNotification.setCreatedDate(internalPushNotification.getCreatedDatetime());

        PushNotificationPayload.Gcm gcmBlock = pushNotificationPayload.getGcm();
        if (gcmBlock != null) {
            pushNotification.setTitle(gcmBlock.getHeader());
            pushNotification.setMessage(gcmBlock.getText());
            pushNotification.setIconAlias(gcmBlock.getIcon());
            pushNotification.setSoundAlias(gcmBlock.getSound());
            pushNotification.setLedColor(gcmBlock.getLedColor());
            pushNotification.setVibration(gcmBlock.hasVibration());
        }

        PushNotificationPayload.Pma pmaBlock = pushNotificationPayload.getPma();
        if (pmaBlock != null) {
            pushNotification.setSendingKey(pmaBlock.getSendingKey());
            pushNotification.setSilent(pmaBlock.isSilent());
        }

        JsonObject customVariables = pushNotificationPayload.getUser();
        if (customVariables != null) {
            pushNotification.setCustomData(customVariables.toString());
        }

        return pushNotification;
    }

    public int getCustomIcon(String iconAlias) {
        // A null alias or an unregistered alias gives 0, which hasIconResource also treats as no
        // icon.
        return iconAlias != null ? getNotificationResourcesDao().getIconResource(iconAlias) : 0;
    }

    public Uri getCustomSound(String soundAlias) {
        if (soundAlias == null) {
            return null;
        }

        int soundResource = getNotificationResourcesDao().getSoundResource(soundAlias);
        // 0 means no sound is registered for the alias, so no URI is built.
        if (soundResource == 0) {
            return null;
        }

        String soundUri = String.format(
                Locale.US,
                "android.resource://%s/%d",
                PackageUtils.getAppPackageName(getController().getApplicationContext()),
                soundResource
        );

        return Uri.parse(soundUri);
    }

    @Override
    public boolean hasIconResource(String alias) {
        int resourceId = getNotificationResourcesDao().getIconResource(alias);
        return resourceId != 0;
    }

    @Override
    public void registerIconResource(String alias, int resourceId) {
        // Each change to the resource map is followed by upsert, which writes the map to storage.
        getNotificationResourcesDao().putIconResource(alias, resourceId);
        getNotificationResourcesDao().upsert();
    }

    @Override
    public void unregisterIconResource(String alias) {
        // Removing an unknown alias is still followed by upsert, which writes the map unchanged.
        getNotificationResourcesDao().removeIconResource(alias);
        getNotificationResourcesDao().upsert();
    }

    @Override
    public void unregisterAllIconResources() {
        getNotificationResourcesDao().removeAllIconResources();
    }

    @Override
    public boolean hasSoundResource(String alias) {
        int resourceId = getNotificationResourcesDao().getSoundResource(alias);
        return resourceId != 0;
    }

    @Override
    public void registerSoundResource(String alias, int resourceId) {
        getNotificationResourcesDao().putSoundResource(alias, resourceId);
        getNotificationResourcesDao().upsert();
    }

    @Override
    public void unregisterSoundResource(String alias) {
        getNotificationResourcesDao().removeSoundResource(alias);
        getNotificationResourcesDao().upsert();
    }

    @Override
    public void unregisterAllSoundResources() {
        getNotificationResourcesDao().removeAllSoundResources();
    }

    @Override
    public void addPushNotificationListener(PushNotificationListener pushNotificationListener) {
        // A set, so adding the same listener twice still gives one call per push.
        mPushNotificationListeners.add(pushNotificationListener);
    }

    @Override
    public void removePushNotificationListener(PushNotificationListener pushNotificationListener) {
        mPushNotificationListeners.remove(pushNotificationListener);
    }

    /**
     * Waits on the FCM instance-id task and returns its token. Execution failure, interruption and
     * timeout each return null, and callers treat an empty result as a failed fetch.
     */
    private String getNewFcmToken(String senderId) {
        String fcmToken = null;
        try {
            // Blocks the calling thread for up to 10 seconds.
            InstanceIdResult instanceIdResult = Tasks.await(FirebaseInstanceId.getInstance().getInstanceId(), 10, TimeUnit.SECONDS);
            fcmToken = instanceIdResult.getToken();
        } catch (ExecutionException ex) {
            Logger.log(TAG, "Could not fetch FCM token.", ex);
        } catch (InterruptedException ex) {
            Logger.log(TAG, "Could not fetch FCM token as execution was interrupted.", ex);
        } catch (TimeoutException ex) {
            Logger.log(TAG, "Could not fetch FCM token due to timeout.", ex);
        }

        return fcmToken;
    }

    /**
     * Only the FCM message listener service is switched. A false result from PackageUtils becomes
     * an exception so that EnablePushWithProjectIdTask can fail the task.
     */
    private void enableServicesAndReceivers() throws WelleVikError {
        boolean isFcmMessageListenerServiceEnabled = PackageUtils.enableService(
                getController().getApplicationContext(),
                FcmMessageListenerService.class.getCanonicalName()
        );

        if (!isFcmMessageListenerServiceEnabled) {
            throw new WelleVikError("Cannot enable [" + FcmMessageListenerService.class.getCanonicalName() + "].");
        }
    }

    /**
     * Used from the lifecycle paths and DisablePushTask, where a failure is only logged and must
     * not stop the caller.
     */
    private void tryEnableServicesAndReceivers() {
        try {
            enableServicesAndReceivers();
        } catch (WelleVikError error) {
            Logger.log(TAG, error);
        }
    }

    /**
     * Mirror of enableServicesAndReceivers: a false result from PackageUtils becomes an exception
     * for the try wrapper to log.
     */
    private void disableServicesAndReceivers() throws WelleVikError {
        boolean isFcmMessageListenerServiceDisabled = PackageUtils.disableService(
                getController().getApplicationContext(),
                FcmMessageListenerService.class.getCanonicalName()
        );
        if (!isFcmMessageListenerServiceDisabled) {
            throw new WelleVikError("Cannot disable [" + FcmMessageListenerService.class.getCanonicalName() + "].");
        }
    }

    private void tryDisableServicesAndReceivers() {
        try {
            disableServicesAndReceivers();
        } catch (WelleVikError error) {
            Logger.log(TAG, error);
        }
    }

    private DatabaseManager getDatabaseManager() {
        return getController().getDatabaseManager();
    }

    private DeviceInfoDao getDeviceInfoDao() {
        return getDatabaseManager().getDeviceInfoDao();
    }

    private NotificationResourcesDao getNotificationResourcesDao() {
        return getDatabaseManager().getNotificationResourcesDao();
    }

    private PushNotificationsDao getPushNotificationsDao() {
        return getDatabaseManager().getPushNotificationsDao();
    }

    /**
     * Returns the first declared receiver whose class extends PushBroadcastReceiver, in the order
     * PackageUtils lists them. Returns null if none matches or if PushBroadcastReceiver itself
     * cannot be loaded.
     */
    private Class<?> getPushBroadcastReceiverClass() {
        // The SDK's PushBroadcastReceiver, which the app's receiver must extend.
        Class<?> requiredReceiverClass = loadClass(PushBroadcastReceiver.class.getCanonicalName());
        if (requiredReceiverClass == null) {
            return null;
        }

        // Get all available receivers.
        ActivityInfo[] availableReceivers = PackageUtils.getReceivers(getController().getApplicationContext());

        for (ActivityInfo availableReceiverInfo : availableReceivers) {
            // A manifest entry whose class cannot be loaded is logged and skipped rather than
            // ending the scan.
            Class receiverClass = loadClass(availableReceiverInfo.name);
            if (receiverClass != null && requiredReceiverClass.isAssignableFrom(receiverClass)) {
                return receiverClass;
            }
        }

        return null;
    }

    /**
     * Returns null instead of throwing when the class is absent, so callers check for null.
     */
    private static Class<?> loadClass(String canonicalClassName) {
        Class<?> classInstance = null;

        try {
            classInstance = Class.forName(canonicalClassName);
        } catch (ClassNotFoundException ex) {
            Logger.log(TAG, "Could not load class [" + canonicalClassName + "].", ex);
        }

        return classInstance;
    }

    //<editor-fold desc="Inner Classes - Tasks">

    private class SyncPushNotificationReportsTask extends ModuleTask<Boolean> {

        public SyncPushNotificationReportsTask(ModuleManager manager) {
            super(manager);
        }

        /**
         * Sends every stored report in one SyncPushReportsTask and, on success, deletes exactly
         * that list. An empty store cancels with result true. A failed send keeps the reports for
         * the next attempt and returns false.
         */
        @Override
        protected void onExecute(ModuleManager manager) {
            PushNotificationReportsDao pushNotificationReportsDao = getDatabaseManager().getPushNotificationReportsDao();
            List<PushNotificationReport> pushNotificationReports = pushNotificationReportsDao.getAll();

            if (pushNotificationReports.isEmpty()) {
                cancelTask("No new Push Notification reports to sync.");
                setResult(true);
                return;
            }

            SyncPushReportsTask syncPushReportsTask = new SyncPushReportsTask(getController(), pushNotificationReports);
            syncPushReportsTask.execute();

            if (!syncPushReportsTask.isSuccessful()) {
                failTask("Could not sync push reports.", syncPushReportsTask.getFailureReason());
                setResult(false);
            } else {
                // Only the sent list is deleted, so reports inserted meanwhile are kept. A failed
                // delete is only logged, and the same reports are sent again next time.
                if (!pushNotificationReportsDao.delete(pushNotificationReports)) {
                    Logger.w(TAG, "Could not delete notification reports after sending them to server.");
                } else {
                    Logger.d(TAG, "Push reports were successfully synced.");
                }

                setResult(true);
            }
        }
    }

    private class SyncGcmTokenTask extends ModuleTask<Boolean> {

        public SyncGcmTokenTask(ModuleManager manager) {
            super(manager);
        }

        /**
         * Refreshes the token after it has been invalidated. It returns early if the token is
         * still valid or no project ID is saved. Otherwise it fetches a new FCM token, sends it to
         * the server and saves it with validity true. Cancellations return true because nothing
         * needs doing; fetch or send failures return false and leave the token invalid for a later
         * retry.
         */
        @Override
        protected void onExecute(ModuleManager manager) {
            if (isGcmTokenValid()) {
                cancelTask("GCM token is valid.");
                setResult(true);
                return;
            }

            String projectId = getProjectId();
            // Without a saved project ID the task cancels with result true, so callers do not keep
            // retrying.
            if (TextUtils.isEmpty(projectId)) {
                cancelTask("Cannot update GCM token without a valid Project ID. " +
                        "Probably, Push Notifications were enabled via a user provided GCM token. " +
                        "In any case, Push Notifications should be re-enabled via the standard methods of PushNotificationManager.");
                setResult(true);
                return;
            }

            Logger.i(TAG, "Refreshing GCM token [ProjectId=" + projectId + "].");
            String gcmToken = getNewFcmToken(projectId);
            if (TextUtils.isEmpty(gcmToken)) {
                failTask("Could not fetch GCM token.");
                setResult(false);
                return;
            }

            SendDeviceTokenTask sendDeviceTokenTask = new SendDeviceTokenTask(getController(), gcmToken);
            sendDeviceTokenTask.execute();
            if (!sendDeviceTokenTask.isSuccessful()) {
                // A device-deleted reply is passed to the device manager before the task fails.
                if (sendDeviceTokenTask.getFailureReason() instanceof PmaDeviceDeletedError) {
                    getController().getDeviceManager().notifyDeviceDeletedFromServer();
                }
                failTask("Could not send new GCM token.", sendDeviceTokenTask.getFailureReason());
                setResult(false);
                return;
            }

            // setGcmToken saves the token and marks it valid; its success becomes the task result.
            setResult(setGcmToken(gcmToken));
        }
    }

    private class FetchPushNotificationsByRangeTask extends ModuleTask<List<PushNotification>> {

        private int mFromIndex;
        private int mToIndex;

        public FetchPushNotificationsByRangeTask(ModuleManager manager, int fromIndex, int toIndex) {
            super(manager);
            mFromIndex = fromIndex;
            mToIndex = toIndex;
        }

        /**
         * Runs without withLock. Each row is converted with assemblePushNotification, in the order
         * the DAO returns them. An empty range gives an empty list, not null.
         */
        @Override
        protected void onExecute(ModuleManager manager) {
            List<com.wellevik.models.database.PushNotification> internalPushNotifications = getPushNotificationsDao().getByRange(mFromIndex, mToIndex);

            List<PushNotification> output = new ArrayList<>(internalPushNotifications.size());
            for (com.wellevik.models.database.PushNotification internalPushNotification : internalPushNotifications) {
                PushNotification pushNotification = assemblePushNotification(internalPushNotification);

                output.add(pushNotification);
            }

            setResult(output);
        }
    }

    private class MarkPushNotificationAsOpenedTask extends ModuleTask<Void> {

        private long mPushNotificationId;

        public MarkPushNotificationAsOpenedTask(ModuleManager manager, long pushNotificationId) {
            super(manager);
            mPushNotificationId = pushNotificationId;
        }

        /**
         * Marks a stored push as opened and records an opened report under its sending key. A
         * missing or already opened row cancels the task. A payload without a usable sending key
         * fails it and leaves the row unopened.
         */
        @Override
        protected void onExecute(ModuleManager manager) {
            com.wellevik.models.database.PushNotification pushNotification = getPushNotificationsDao().getById(mPushNotificationId);
            if (pushNotification == null) {
                cancelTask("Push Notification [Id=" + mPushNotificationId + "] does not exist.");
                return;
            }
            if (pushNotification.isOpened()) {
                cancelTask("Push Notification [Id=" + mPushNotificationId + "] is already marked as open.");
                return;
            }

            PushNotificationPayload pushNotificationPayload = decodePushNotificationPayload(pushNotification.getContent());
            if (pushNotificationPayload == null) {
                failTask("Push Notification [Id=" + mPushNotificationId + "] content could not be extracted.");
                return;
            }
            if (pushNotificationPayload.getPma() == null) {
                failTask("Push Notification [Id=" + mPushNotificationId + "] does not have a Sending Key.");
                return;
            }
            String sendingKey = pushNotificationPayload.getPma().getSendingKey();
            if (TextUtils.isEmpty(sendingKey)) {
                failTask("Push Notification [Id=" + mPushNotificationId + "] has invalid Sending Key.");
                return;
            }

            PushNotificationReportsDao pushNotificationReportsDao = getDatabaseManager().getPushNotificationReportsDao();
            PushNotificationReport pushNotificationReport = pushNotificationReportsDao.getBySendingKey(sendingKey);

            // An existing opened report means nothing is left to do. A report with any other
            // status is reused and overwritten below.
            if (pushNotificationReport != null) {
                if (pushNotificationReport.getStatusId() == PushNotificationStatus.TYPE_OPENED) {
                    cancelTask("Push Notification's [Id=" + mPushNotificationId + "] report already created.");
                    return;
                }
            } else {
                pushNotificationReport = new PushNotificationReport();
                pushNotificationReport.setSendingKey(pushNotificationPayload.getPma().getSendingKey());
            }

            // Upgrades an existing "received" report (TYPE_DELIVERED) to "opened" (TYPE_OPENED), so
            // one report per sending key is reused rather than duplicated.
            pushNotificationReport.setStatusId(PushNotificationStatus.TYPE_OPENED);
            // Set on the in-memory row only; it reaches storage through the upsert inside the
            // transaction below.
            pushNotification.setOpened(true);

            // The report and the row are written in one transaction. If either write fails, both
            // roll back and the row stays unopened.
            getDatabaseManager().beginTransaction();
            try {
                if (!pushNotificationReportsDao.upsert(pushNotificationReport)) {
                    throw new PmaDatabaseError("Could not persist report for Push Notification [Id=" + mPushNotificationId + "].");
                }
                getController().getSyncManager().syncPushNotificationReports();

                if (!getPushNotificationsDao().upsert(pushNotification)) {
                    throw new PmaDatabaseError("Could not persist Push Notification  [Id=" + mPushNotificationId + "].");
                }

                getDatabaseManager().commitTransaction();
            } catch (PmaDatabaseError error) {
                getDatabaseManager().rollbackTransaction();
                failTask(error);
            }
        }
    }

    private class DisablePushTask extends ModuleTask<Void> {

        public DisablePushTask(ModuleManager manager) {
            super(manager);
        }

        /**
         * The server goes first: the token is deleted remotely before local state is cleared. A
         * device-deleted reply goes to the device manager and ends the task without failing it and
         * without clearing local state here. Any other server failure fails the task. On success
         * the token and project ID are cleared together, then the listener service is disabled.
         */
        @Override
        protected void onExecute(ModuleManager manager) {
            DeleteDeviceTokenTask deleteDeviceTokenTask = new DeleteDeviceTokenTask(getController());
            deleteDeviceTokenTask.execute();

            if (!deleteDeviceTokenTask.isSuccessful()) {
                if (deleteDeviceTokenTask.getFailureReason() instanceof PmaDeviceDeletedError) {
                    getController().getDeviceManager().notifyDeviceDeletedFromServer();
                } else {
                    failTask(deleteDeviceTokenTask.getFailureReason());
                }
                return;
            }

            getDatabaseManager().beginTransaction();
            try {
                // setGcmToken(null) also sets validity false. If the token write fails, the ||
                // short-circuit skips setProjectId.
                if (!setGcmToken(null) || !setProjectId(null)) {
                    throw new PmaDatabaseError();
                }

                getDatabaseManager().commitTransaction();
            } catch (PmaDatabaseError error) {
                getDatabaseManager().rollbackTransaction();
                failTask(error);
            }

            // Runs even after a rollback. A failure here is only logged, so the task result
            // depends only on the server call and the database writes.
            tryDisableServicesAndReceivers();
        }
    }

    private class EnablePushWithProjectIdTask extends ModuleTask<Void> {

        private String mProjectId;

        public EnablePushWithProjectIdTask(ModuleManager manager, String projectId) {
            super(manager);
            mProjectId = projectId;
        }

        /**
         * Steps in order: check the manifest, enable the listener service, skip if already enabled
         * with this project ID, prefetch the device key, fetch an FCM token, send it, then save
         * the token and project ID in one transaction. The service is enabled before the early
         * cancel, so a repeated call still switches it back on.
         */
        @Override
        protected void onExecute(ModuleManager manager) {
            Context appContext = getController().getApplicationContext();

            try {
                CompatibilityUtils.validateManifestGcmSupport(appContext, false);
            } catch (WelleVikError error) {
                failTask(error);
                return;
            }

            try {
                enableServicesAndReceivers();
            } catch (WelleVikError error) {
                failTask(error);
                return;
            }

            // Example: enabled with project "p1" and a valid token, calling again with "p1"
            // cancels. Calling with "p2", or after the token was invalidated, runs the full flow.
            if (mProjectId.equals(getProjectId()) && isGcmTokenValid()) {
                cancelTask("Push Notifications are already enabled with the same Project ID.");
                return;
            }

            // Pre-fetch the Device Key.
            String applicationKey = getController().getDeviceManager().getApplicationKey();
            getController().getDeviceManager().prefetchDeviceKey(applicationKey);

            String msg = "Enabling Push notifications [ProjectId=" + mProjectId + "].";
            getController().getLogManager().addSdkLog(msg);
            Logger.d(TAG, msg);

            // Blocks for up to 10 seconds inside getNewFcmToken.
            String gcmToken = getNewFcmToken(mProjectId);
            if (TextUtils.isEmpty(gcmToken)) {
                failTask("Could not fetch GCM token.");
                return;
            }

            SendDeviceTokenTask sendDeviceTokenTask = new SendDeviceTokenTask(getController(), gcmToken);
            sendDeviceTokenTask.execute();
            if (!sendDeviceTokenTask.isSuccessful()) {
                if (sendDeviceTokenTask.getFailureReason() instanceof PmaDeviceDeletedError) {
                    getController().getDeviceManager().notifyDeviceDeletedFromServer();
                }

                failTask(sendDeviceTokenTask.getFailureReason());
                return;
            }

            // This block catches any Exception, so an unexpected error also rolls back and fails
            // the task.
            getDatabaseManager().beginTransaction();
            try {
                if (!setGcmToken(gcmToken)) {
                    throw new PmaDatabaseError();
                }
                if (!setProjectId(mProjectId)) {
                    throw new PmaDatabaseError();
                }

                getDatabaseManager().commitTransaction();
            } catch (Exception ex) {
                getDatabaseManager().rollbackTransaction();
                failTask(ex);
            }
        }
    }

    private class LocalFcmTokenRefreshReceiver extends BroadcastReceiver {

        /**
         * Ignores broadcasts that arrive after detach. A null action becomes "", so the equals
         * check cannot throw.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = "Received broadcast [Action=" + intent.getAction() + "].";
            Logger.d(TAG, msg);

            if (!isAttached()) {
                Logger.w(TAG, "Ignoring broadcast as ModuleManager is detached.");
                return;
            }

            String action = intent.getAction() != null ? intent.getAction() : "";
            if (action.equals("com.wellevik.push.intent.TOKEN_REFRESH")) {
                onGcmTokenRefreshSignalReceived();
            }
        }
    }

    private class LocalFcmMessageReceiver extends BroadcastReceiver {

        /**
         * The FCM data arrives as a Serializable HashMap under EXTRAS_FCM_BUNDLE; any other type
         * is logged and dropped. The cast is unchecked, so its values are taken to be strings when
         * the payload entry is read.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = "Received broadcast [Action=" + intent.getAction() + "].";
            Logger.d(TAG, msg);

            if (!isAttached()) {
                Logger.w(TAG, "Ignoring broadcast as ModuleManager is detached.");
                return;
            }

            String action = intent.getAction() != null ? intent.getAction() : "";
            if (action.equals("com.wellevik.push.intent.PUSH_RECEIVED")) {
                Serializable serializable = intent.getSerializableExtra("EXTRAS_FCM_BUNDLE");
                if (serializable instanceof HashMap) {
                    onPushNotificationReceived((HashMap<String, String>) serializable);
                } else {
                    Logger.w(TAG, "Broadcast did not provide a valid Push Notification data.");
                }
            }
        }
    }

    //</editor-fold>
}
