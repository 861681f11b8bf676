package com.wellevik.models;

import java.util.Date;

/**
 * A received push notification as the SDK hands it to the app.
 */
public interface PushNotification {

    long getId();

    String getSendingKey();

    String getTitle();

    String getMessage();

    String getCustomData();

    String getIconAlias();

    String getSoundAlias();

    boolean hasVibration();

    String getLedColor();

    Date getCreatedDate();

    boolean isOpened();

    boolean isSilent();
}
