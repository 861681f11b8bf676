package com.wellevik;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.models.PushNotification;
import com.wellevik.push.PushNotificationManagerImpl;
import com.wellevik.utils.NotificationUtils;
import com.wellevik.utils.PackageUtils;
import com.wellevik.utils.PermissionUtils;

/**
 * An instance of this class is used for handling Local Notifications
 *
 */
public class LocalNotificationsManager extends AbstractModuleManager {

    @Override
    public void onAttach(WelleVikController controller) {
        super.onAttach(controller);
    }

    @Override
    public void onDetach(WelleVikController controller) {
        super.onDetach(controller);
    }

    /**
     * Display a given notification
     *
     * @param notificationId ID to assign to the notification
     * @param notification   Properly formed Notification object
     */
    private void displayNotification(int notificationId, Notification notification) {
        // validate notification
        if (notification == null) {
            throw new NullPointerException("Argument [notification] cannot be NULL.");
        }

        // A null notification throws before the system NotificationManager is touched.
        NotificationManager notificationManager = (NotificationManager) getController().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Remove the notification indicated by the provided id from the status bar.
     *
     * @param notificationId The id of the notification to be removed.
     */
    public void removeNotification(int notificationId) {
        NotificationManager notificationManager = (NotificationManager) getController().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    /**
     * Display a Push Notification
     *
     * @param pushNotification PushNotification model
     * @param openIntent       PendingIntent to be executed when user opens the notification
     * @param closeIntent      PendingIntent to be executed when user closes the notification
     * @return Id assigned to the generated notification
     */
    public int displayPushNotification(PushNotification pushNotification, PendingIntent openIntent, PendingIntent closeIntent) {
        // validate push notification details
        if (pushNotification == null) {
            throw new NullPointerException("Argument [pushNotification] cannot be NULL.");
        }
        if (openIntent == null) {
            throw new NullPointerException("Argument [openIntent] cannot be NULL.");
        }
        if (closeIntent == null) {
            throw new NullPointerException("Argument [closeIntent] cannot be NULL.");
        }

        Context context = getController().getApplicationContext();
        // The message is set both as BigTextStyle text and as content text. Auto-cancel removes
        // the notification when it is opened, and closeIntent fires when it is dismissed.
        NotificationCompat.Builder notificationCompatBuilder = getDefaultNotificationBuilder()
                .setAutoCancel(true)
                .setContentIntent(openIntent)
                .setDeleteIntent(closeIntent)
                .setContentTitle(pushNotification.getTitle())
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(pushNotification.getMessage()))
                .setContentText(pushNotification.getMessage());

        // apply local status bar icon if available
        int statusBarIconId = getPushNotificationManager().getStatusBarIcon();
        // A configured status bar icon replaces the application icon only when its resource id is
        // positive.
        if (statusBarIconId > 0) {
            notificationCompatBuilder.setSmallIcon(statusBarIconId);
        }
        // determine icon to be used
        int iconId = getPushNotificationManager().getCustomIcon(pushNotification.getIconAlias());
        // An unknown icon alias, giving an id of 0 or below, falls back to the application icon.
        if (iconId <= 0) {
            iconId = getApplicationIconResourceId();
        }
        notificationCompatBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconId));

        // apply appropriate sound based on Push Notification's settings
        if ("default".equalsIgnoreCase(pushNotification.getSoundAlias()) == false) {
            Uri soundUri = getPushNotificationManager().getCustomSound(pushNotification.getSoundAlias());
            if (soundUri != null) {
                notificationCompatBuilder.setSound(soundUri);
            }
        }

        // apply vibration if it's permitted by Application and Android Manifests
        if (pushNotification.hasVibration() && hasVibrationPermission()) {
            // setDefaults replaces all defaults. The default sound is therefore ORed onto the
            // built notification further down, so vibration is not overwritten.
            notificationCompatBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        }

        // build the notification
        Notification notification = notificationCompatBuilder.build();

        // apply LED colour to the notification if we can
        if (TextUtils.isEmpty(pushNotification.getLedColor()) == false) {
            // An unparsable colour is logged, and the notification is still shown without lights.
            // When lights are set, they blink 500 ms on and 3000 ms off.
            try {
                int ledColor = Color.parseColor(pushNotification.getLedColor());
                notification.flags = notification.flags | Notification.FLAG_SHOW_LIGHTS;
                notification.ledARGB = ledColor;
                notification.ledOnMS = 500; //Set led blink
                notification.ledOffMS = 3000; //Set led blink
            } catch (Exception e) {
                Logger.log(Tag.PUSH, "Could not parse [" + pushNotification.getLedColor() + "] as color.", e);
            }
        }

        // Apply default Notification Sound
        if ("default".equalsIgnoreCase(pushNotification.getSoundAlias())) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }

        // generate and assign unique notification id
        int notificationId = NotificationUtils.generateNotificationId();

        // display the notification
        displayNotification(notificationId, notification);

        return notificationId;
    }

    private NotificationCompat.Builder getDefaultNotificationBuilder() {
        Context context = getController().getApplicationContext();
        int smallIconResId = getApplicationIconResourceId();
        NotificationCompat.Builder builder;

        // Falls back to the SDK logo, so the builder always has a small icon even when the
        // application icon id is 0.
        if (smallIconResId == 0) {
            smallIconResId = R.drawable.ic_pma_logo;
        }

        String notificationChannel = PackageUtils.getStringMetadata(getController().getApplicationContext(), "com.wellevik.notification_channel");

        // Without the "com.wellevik.notification_channel" manifest metadata, the builder is
        // created without a channel id.
        if (TextUtils.isEmpty(notificationChannel)) {
            builder = new NotificationCompat.Builder(context);
        } else {
            builder = new NotificationCompat.Builder(context, notificationChannel);
        }
        builder.setSmallIcon(smallIconResId);

        return builder;
    }

    private int getApplicationIconResourceId() {
        Context context = getController().getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        int resId = 0;

        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            resId = applicationInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        }

        // Returns 0 when the package info cannot be read; callers treat 0 as "no icon".
        return resId;
    }

    private PushNotificationManagerImpl getPushNotificationManager() {
        return (PushNotificationManagerImpl) getController().getPushNotificationManager();
    }

    private boolean hasVibrationPermission() {
        Context context = getController().getApplicationContext();
        // True only when the application manifest declares the VIBRATE permission.
        return PermissionUtils.hasManifestPermission(context, Manifest.permission.VIBRATE);
    }

}
