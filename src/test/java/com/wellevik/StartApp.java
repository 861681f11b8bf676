package com.wellevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.wellevik.models.Channel;
import com.wellevik.push.FcmMessageListenerService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * The start: runs the app under Robolectric as Android's host against the API server stand-in on
 * 127.0.0.1, doing only what the app's managed code and Android would do, and prints each step.
 * Run it with the README's start command.
 */
public class StartApp extends SdkTestCase {

    @Test
    public void start() throws Exception {
        System.out.println("API server stand-in: " + server.getUrl());

        initialize();
        System.out.println("1. WelleVik.initialize: initialized=" + WelleVik.isInitialized());

        runStartedServices();
        String deviceKey = WelleVik.getDeviceKey();
        System.out.println("2. Sync jobs ran: device key issued by the server=" + deviceKey);
        StringBuilder channels = new StringBuilder();
        for (Channel channel : WelleVik.getChannelManager().getApplicationChannels()) {
            channels.append(channel.getName()).append(' ');
        }
        System.out.println("   application channels fetched: " + channels.toString().trim());

        String payload = "{\"gcm\":{\"header\":\"Breaking news\",\"text\":\"Tap to read the story\"},"
                + "\"pma\":{\"sending_key\":\"sending-1\",\"rich_url\":\"" + server.getUrl() + "story.html\"}}";
        // The service is built directly and handed the message, in the way the FCM library
        // delivers it.
        Robolectric.buildService(FcmMessageListenerService.class).create().get()
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("payload", payload)));
        shadowOf(Looper.getMainLooper()).idle();
        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification can appear after the first idle, so the main looper is idled until one
        // is posted.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shadowOf(notificationManager).getAllNotifications().isEmpty();
            }
        });
        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        System.out.println("3. FCM message handed to FcmMessageListenerService: shown in the status bar as ["
                + shadowOf(notification).getContentTitle() + ": " + shadowOf(notification).getContentText() + "]");
        runStartedServices();
        System.out.println("   reports received by the server: " + server.getDevice(deviceKey).getReports());

        // Sending the content intent stands for the tap; idling lets the activity start be
        // recorded.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity returns null if the tap started nothing, and the print below then
        // fails with NullPointerException.
        Intent started = shadowOf(context).getNextStartedActivity();
        System.out.println("4. Notification tapped: opened="
                + WelleVik.getPushNotificationManager().getPushNotificationById(1).isOpened()
                + ", started " + started.getComponent().getShortClassName() + " with "
                + started.getStringExtra("EXTRA_RICH_PUSH_URL"));

        runStartedServices();
        System.out.println("   reports received by the server: " + server.getDevice(deviceKey).getReports());
    }
}
