package com.wellevik.utils;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

import java.util.concurrent.atomic.AtomicInteger;

public class NotificationUtils {

    /**
     * Seeded with the current time in seconds, so a new process does not reuse the ids of
     * notifications an earlier process left on screen unless it showed more than one per second.
     */
    private static final AtomicInteger sNotificationId = new AtomicInteger((int) (System.currentTimeMillis() / 1000));

    private NotificationUtils() {}

    /**
     * Whether the user allows this application's notifications.
     */
    public static boolean isNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Each call gives a new id, also across threads.
     */
    public static int generateNotificationId() {
        return sNotificationId.incrementAndGet();
    }
}
