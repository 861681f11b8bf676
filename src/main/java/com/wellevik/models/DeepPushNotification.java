package com.wellevik.models;

/**
 * A push notification that opens a deep link into the app.
 */
public interface DeepPushNotification extends PushNotification {

    String getLink();
}
