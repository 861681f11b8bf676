/*
 * Lookup table of push notification status names, keyed by the inherited ID.
 */
package com.wellevik.models.database;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.dao.annotations.Column;
import gr.valnedor.fluentdb.dao.annotations.Table;

@Table(name = PushNotificationStatus.TABLE_NAME)
public class PushNotificationStatus extends BaseModel {
    public static final String TABLE_NAME = "PushNotificationStatus";
    public static final String COLUMN_NAME = "Name";

    /**
     * Unique, so each status name appears once.
     */
    @Column(name = COLUMN_NAME, type = SqlType.TEXT, isUnique = true)
    private String mName;

    // region Constant Types
    public static final long TYPE_DELIVERED = 1;
    /**
     * Like TYPE_DELIVERED, a long of the ID type that fits PushNotificationReport.StatusId.
     */
    public static final long TYPE_OPENED = 2;
    // endregion

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }
}
