/*
 * Base for the push tests. Before each test it initializes the SDK, runs the services that
 * started, waits for a device key and keeps the push and notification managers. Helpers then write
 * payloads, deliver them through FcmMessageListenerService, fetch the single posted notification
 * and build server report entries for comparison.
 */
package com.wellevik.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.wellevik.SdkTestCase;
import com.wellevik.WelleVik;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;

/**
 * An initialized SDK whose device the server knows; FCM's part is played by receive.
 */
abstract class PushTestCase extends SdkTestCase {

    protected PushNotificationManager push;
    protected NotificationManager notificationManager;

    @Before
    public void registerDevice() throws Exception {
        initialize();
        runStartedServices();
        await(() -> WelleVik.getDeviceKey() != null);
        push = WelleVik.getPushNotificationManager();
        notificationManager = context.getSystemService(NotificationManager.class);
    }

    /** JSON written with ' for ". */
    protected static String json(String text) {
        // Every single quote becomes a double quote, so payload values written this way cannot
        // contain an apostrophe.
        return text.replace('\'', '"');
    }

    /** Hands FCM's message with the payload to the service, then lets Android deliver the broadcasts. */
    protected void receive(String payload) {
        // A new service instance handles each message, and the payload string travels under the
        // data key payload.
        Robolectric.buildService(FcmMessageListenerService.class).create().get()
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("payload", payload)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The one notification in the status bar. */
    protected Notification shown() {
        List<Notification> notifications = shadowOf(notificationManager).getAllNotifications();
        // Fails when there are none or several, so callers clear notifications between pushes.
        assertEquals(1, notifications.size());
        return notifications.get(0);
    }

    protected ApiServer.Device device() {
        // Null when the server has no record for the current device key.
        return server.getDevice(WelleVik.getDeviceKey());
    }

    protected static Map<String, String> report(String sendingKey, String status) {
        // The keys match the fields of the server's stored reports, so Map equals compares them
        // regardless of map type or entry order.
        Map<String, String> report = new HashMap<>();
        report.put("sending_key", sendingKey);
        report.put("status", status);
        return report;
    }

}
