/*
 * A stored push notification: its content, whether it was opened, and when the object was created.
 * Content and creation time are set only by the one-argument constructor, because their setters
 * are private; of the setters declared here, only setOpened is public.
 */
package com.wellevik.models.database;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.dao.annotations.Column;
import gr.valnedor.fluentdb.dao.annotations.Table;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@Table(name = PushNotification.TABLE_NAME)
public class PushNotification extends BaseModel {
    public static final String TABLE_NAME = "PushNotifications";

    public static final String COLUMN_CONTENT = "Content";
    public static final String COLUMN_IS_OPENED = "IsOpened";
    public static final String COLUMN_CREATED_DATETIME = "CreatedDatetime";

    @Column(name = COLUMN_CREATED_DATETIME, type = SqlType.DATE_STRING)
    private Date mCreatedDatetime;

    @Column(name = COLUMN_CONTENT, type = SqlType.TEXT)
    private String mContent;

    @Column(name = COLUMN_IS_OPENED, type = SqlType.BOOLEAN)
    private boolean mIsOpened;


    /**
     * Leaves content and creation time null and the opened flag false.
     */
    public PushNotification() {
    }

    public PushNotification(String content) {
        mContent = content;
        mIsOpened = false;
        // getTime() returns the current instant; the UTC zone on the Calendar does not change that
        // Date value.
        setCreatedDatetime(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime());
    }

    public String getContent() {
        return mContent;
    }

    private void setContent(String content) {
        mContent = content;
    }

    public Date getCreatedDatetime() {
        return mCreatedDatetime;
    }

    private void setCreatedDatetime(Date createdDatetime) {
        mCreatedDatetime = createdDatetime;
    }

    public boolean isOpened() {
        return mIsOpened;
    }

    public void setOpened(boolean opened) {
        mIsOpened = opened;
    }
}
