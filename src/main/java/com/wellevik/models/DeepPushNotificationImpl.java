/*
 * Push notification with a deep link that is set once in the constructor, on top of the inherited
 * fields.
 */
package com.wellevik.models;

public class DeepPushNotificationImpl extends PushNotificationImpl implements DeepPushNotification {
    private String mLink;

    public DeepPushNotificationImpl(String link) {
        mLink = link;
    }

    @Override
    public String getLink() {
        return mLink;
    }
}
