/*
 * Push notification with a URL that is set once in the constructor, on top of all the inherited
 * fields.
 */
package com.wellevik.models;

public class RichPushNotificationImpl extends PushNotificationImpl implements RichPushNotification {
    private String mUrl;

    public RichPushNotificationImpl(String url) {
        mUrl = url;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }
}
