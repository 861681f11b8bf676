/*
 * Mutable data holder for PushNotification. Every property has a getter that overrides the
 * interface and a plain setter, with no validation or defaults beyond Java's. The deep, rich and
 * web notification classes extend it and add one link or URL each, so they share all of these
 * fields and setters.
 */
package com.wellevik.models;

import java.util.Date;

public class PushNotificationImpl implements PushNotification {
    /**
     * Unset fields keep Java defaults: the id is 0, the strings and the date are null, and the
     * flags are false.
     */
    private long mId;
    private String mSendingKey;
    private String mTitle;
    private String mMessage;
    private String mCustomData;
    /**
     * Icon and sound hold aliases, which are exposed through getIconAlias and getSoundAlias rather
     * than under their field names.
     */
    private String mIcon;
    private String mSound;
    private boolean mHasVibration;
    private String mLedColor;
    private boolean mIsSilent;
    private boolean mIsOpened;
    private Date mCreatedDate;

    @Override
    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    @Override
    public String getSendingKey() {
        return mSendingKey;
    }

    public void setSendingKey(String sendingKey) {
        mSendingKey = sendingKey;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    @Override
    public String getCustomData() {
        return mCustomData;
    }

    public void setCustomData(String customData) {
        mCustomData = customData;
    }

    @Override
    public String getIconAlias() {
        return mIcon;
    }

    public void setIconAlias(String icon) {
        mIcon = icon;
    }

    @Override
    public String getSoundAlias() {
        return mSound;
    }

    public void setSoundAlias(String sound) {
        mSound = sound;
    }

    @Override
    public boolean hasVibration() {
        return mHasVibration;
    }

    public void setVibration(boolean hasVibration) {
        mHasVibration = hasVibration;
    }

    @Override
    public String getLedColor() {
        return mLedColor;
    }

    public void setLedColor(String ledColor) {
        mLedColor = ledColor;
    }

    @Override
    public Date getCreatedDate() {
        // Returns the stored Date object itself, so a caller that changes it changes this
        // notification's date.
        return mCreatedDate;
    }

    public void setCreatedDate(Date createdDate) {
        mCreatedDate = createdDate;
    }

    @Override
    public boolean isOpened() {
        return mIsOpened;
    }

    public void setOpened(boolean isOpened) {
        mIsOpened = isOpened;
    }

    @Override
    public boolean isSilent() {
        return mIsSilent;
    }

    public void setSilent(boolean isSilent) {
        mIsSilent = isSilent;
    }
}
