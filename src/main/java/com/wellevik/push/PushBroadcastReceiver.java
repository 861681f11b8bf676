package com.wellevik.push;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.wellevik.WelleVikController;
import com.wellevik.activities.RichPushActivity;
import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.models.DeepPushNotification;
import com.wellevik.models.PushNotification;
import com.wellevik.models.RichPushNotification;
import com.wellevik.models.WebPushNotification;
import com.wellevik.utils.PackageUtils;

/**
 * Shows stored pushes in the status bar and opens them when tapped. The app declares a subclass of
 * this receiver; PushNotificationManagerImpl and the notification's PendingIntents send it
 * explicit broadcasts that name the push and the action in their extras.
 */
public class PushBroadcastReceiver extends BroadcastReceiver {

    public static final String EXTRAS_NOTIFICATION_ID = "EXTRAS_NOTIFICATION_ID";
    public static final String EXTRAS_ACTION = "EXTRAS_ACTION";

    private static final String ACTION_RECEIVE = "com.wellevik.push.intent.RECEIVE";
    private static final String ACTION_OPEN = "com.wellevik.push.intent.OPEN";
    private static final String ACTION_CLOSE = "com.wellevik.push.intent.CLOSE";

    private static final Tag TAG = Tag.PUSH;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A tapped notification can start this receiver in a process where the app has not
        // initialized the SDK yet.
        if (!WelleVikController.isInitialized()) {
            WelleVikController.initialize(context);
        }
        if (!WelleVikController.isInitialized()) {
            Logger.w(TAG, "Ignoring push broadcast as the SDK is not initialized.");
            return;
        }

        long pushNotificationId = intent.getLongExtra(EXTRAS_NOTIFICATION_ID, -1L);
        String action = intent.getStringExtra(EXTRAS_ACTION) != null ? intent.getStringExtra(EXTRAS_ACTION) : "";
        Logger.d(TAG, "Received push broadcast [Action=" + action + ", Id=" + pushNotificationId + "].");

        switch (action) {
            case ACTION_RECEIVE:
                onPushReceived(context, pushNotificationId);
                break;
            case ACTION_OPEN:
                onPushOpened(context, pushNotificationId);
                break;
            case ACTION_CLOSE:
                // No dismissed state is kept, so closing needs nothing more.
                break;
            default:
                Logger.w(TAG, "Unsupported push broadcast action [" + action + "].");
                break;
        }
    }

    private void onPushReceived(Context context, long pushNotificationId) {
        WelleVikController controller = WelleVikController.getInstance();
        PushNotification pushNotification = controller.getPushNotificationManager().getPushNotificationById(pushNotificationId);
        if (pushNotification == null) {
            Logger.w(TAG, "Push Notification [Id=" + pushNotificationId + "] does not exist.");
            return;
        }
        if (pushNotification.isSilent()) {
            Logger.d(TAG, "Push Notification [Id=" + pushNotificationId + "] is silent and will not be shown.");
            return;
        }

        // Each push gets its own pair of request codes, so FLAG_UPDATE_CURRENT never rewrites the
        // intents of another push still in the status bar.
        PendingIntent openIntent = createPendingIntent(context, pushNotificationId, ACTION_OPEN, (int) (pushNotificationId * 2));
        PendingIntent closeIntent = createPendingIntent(context, pushNotificationId, ACTION_CLOSE, (int) (pushNotificationId * 2 + 1));
        controller.getLocalNotificationsManager().displayPushNotification(pushNotification, openIntent, closeIntent);
    }

    private void onPushOpened(Context context, long pushNotificationId) {
        PushNotificationManager pushNotificationManager = WelleVikController.getInstance().getPushNotificationManager();
        PushNotification pushNotification = pushNotificationManager.getPushNotificationById(pushNotificationId);
        if (pushNotification == null) {
            Logger.w(TAG, "Push Notification [Id=" + pushNotificationId + "] does not exist.");
            return;
        }

        pushNotificationManager.markAsOpened(pushNotificationId);

        Intent openIntent;
        if (pushNotification instanceof RichPushNotification) {
            openIntent = new Intent(context, RichPushActivity.class);
            openIntent.putExtra(RichPushActivity.EXTRA_RICH_PUSH_URL, ((RichPushNotification) pushNotification).getUrl());
        } else if (pushNotification instanceof WebPushNotification) {
            openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(((WebPushNotification) pushNotification).getUrl()));
        } else if (pushNotification instanceof DeepPushNotification) {
            openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(((DeepPushNotification) pushNotification).getLink()));
        } else {
            openIntent = PackageUtils.getLaunchIntent(context);
        }

        // Null when the app has no launcher activity.
        if (openIntent == null) {
            Logger.w(TAG, "Nothing to open for Push Notification [Id=" + pushNotificationId + "].");
            return;
        }

        // A receiver has no task of its own to start the activity in.
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(openIntent);
        } catch (ActivityNotFoundException ex) {
            Logger.log(TAG, "No activity can open Push Notification [Id=" + pushNotificationId + "].", ex);
        }
    }

    /**
     * The intent comes back to this same receiver class, which is the app's subclass.
     */
    private PendingIntent createPendingIntent(Context context, long pushNotificationId, String action, int requestCode) {
        Intent intent = new Intent(context, getClass());
        intent.putExtra(EXTRAS_NOTIFICATION_ID, pushNotificationId);
        intent.putExtra(EXTRAS_ACTION, action);
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
