package com.wellevik.models;

/**
 * A push notification that opens its URL.
 */
public interface WebPushNotification extends PushNotification {

    String getUrl();
}
