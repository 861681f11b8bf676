/*
 * Push notification with a single URL, fixed at construction, which is all it adds to the
 * inherited fields.
 */
package com.wellevik.models;

public class WebPushNotificationImpl extends PushNotificationImpl implements WebPushNotification {
    private String mUrl;

    public WebPushNotificationImpl(String url) {
        mUrl = url;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }
}
