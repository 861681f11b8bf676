/*
 * One log entry: a log type id, a message and a creation time stamped at construction. Each
 * constructor ends in the two-argument one, so each new object carries the current time, and that
 * time cannot be changed afterwards because its setter is private.
 */
package com.wellevik.models.database;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.dao.annotations.Column;
import gr.valnedor.fluentdb.dao.annotations.ForeignKey;
import gr.valnedor.fluentdb.dao.annotations.Table;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@Table(name = SdkLog.TABLE_NAME)
public class SdkLog extends BaseModel {
    public static final String TABLE_NAME = "SdkLogs";
    public static final String COLUMN_LOG_TYPE_ID = "LogTypeId";
    public static final String COLUMN_LOG_MESSAGE = "LogMessage";
    public static final String COLUMN_CREATED_DATETIME = "CreatedDatetime";

    @Column(name = COLUMN_CREATED_DATETIME, type = SqlType.DATE_STRING)
    private Date mCreatedDatetime;

    /**
     * Foreign key to SdkLogType.ID; values such as TYPE_NETWORK_LOGS, which is 2, fit this long
     * column.
     */
    @Column(name = COLUMN_LOG_TYPE_ID, type = SqlType.LONG)
    @ForeignKey(foreignColumnName = COLUMN_ID, foreignTableName = SdkLogType.TABLE_NAME)
    private long mLogTypeId;

    @Column(name = COLUMN_LOG_MESSAGE, type = SqlType.TEXT)
    private String mLogMessage;

    // region ===== Constructors ======
    public SdkLog() {
        // Delegates with -1 and null, so the time is still stamped; -1 is none of the SdkLogType
        // TYPE_ values.
        this(-1, null);
    }

    public SdkLog(long logTypeId, String logMessage) {
        mLogTypeId = logTypeId;
        mLogMessage = logMessage;
        // The Date is the current instant; the UTC Calendar does not change its value.
        setCreatedDatetime(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime());
    }

    //endregion

    // region ===== Getters - Setters ======
    public long getLogTypeId() {
        return mLogTypeId;
    }

    public void setLogTypeId(long logTypeId) {
        mLogTypeId = logTypeId;
    }

    public String getLogMessage() {
        return mLogMessage;
    }

    public void setLogMessage(String logMessage) {
        mLogMessage = logMessage;
    }

    public Date getCreatedDatetime() {
        return mCreatedDatetime;
    }

    private void setCreatedDatetime(Date createdDatetime) {
        mCreatedDatetime = createdDatetime;
    }
    //endregion
}
