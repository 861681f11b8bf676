/*
 * Records a sending key with a status row id, plus an optional change id. StatusId refers to
 * PushNotificationStatus.ID, whose TYPE_DELIVERED and TYPE_OPENED constants supply the fixed
 * values.
 */
package com.wellevik.models.database;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.dao.annotations.Column;
import gr.valnedor.fluentdb.dao.annotations.ForeignKey;
import gr.valnedor.fluentdb.dao.annotations.Table;

@Table(name = PushNotificationReport.TABLE_NAME)
public class PushNotificationReport extends BaseModel {
    public static final String TABLE_NAME = "PushNotificationReports";
    public static final String COLUMN_SENDING_KEY = "SendingKey";
    public static final String COLUMN_STATUS_ID = "StatusId";
    public static final String COLUMN_CHANGE_ID = "ChangeId";

    /**
     * Neither constructor sets this, so it stays null until setChangeId is called.
     */
    @Column(name = COLUMN_CHANGE_ID, type = SqlType.TEXT)
    private String mChangeId;

    @Column(name = COLUMN_SENDING_KEY, type = SqlType.TEXT)
    private String mSendingKey;

    /**
     * Foreign key to PushNotificationStatus.ID, declared LONG to hold values such as TYPE_OPENED,
     * which is 2.
     */
    @Column(name = COLUMN_STATUS_ID, type = SqlType.LONG)
    @ForeignKey(foreignColumnName = COLUMN_ID, foreignTableName = PushNotificationStatus.TABLE_NAME)
    private long mStatusId;

    public PushNotificationReport() {
    }

    /**
     * Takes only the key and the status; for example, a delivered report is built as (key,
     * PushNotificationStatus.TYPE_DELIVERED), which is status 1.
     */
    public PushNotificationReport(String sendingKey, long statusId) {
        mSendingKey = sendingKey;
        mStatusId = statusId;
    }

    public String getSendingKey() {
        return mSendingKey;
    }

    public void setSendingKey(String sendingKey) {
        mSendingKey = sendingKey;
    }

    public long getStatusId() {
        return mStatusId;
    }

    public void setStatusId(long statusId) {
        mStatusId = statusId;
    }

    public String getChangeId() {
        return mChangeId;
    }

    public void setChangeId(String changeId) {
        mChangeId = changeId;
    }
}
