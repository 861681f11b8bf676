package com.wellevik.models;

/**
 * A push notification whose content is the page at its URL.
 */
public interface RichPushNotification extends PushNotification {

    String getUrl();
}
