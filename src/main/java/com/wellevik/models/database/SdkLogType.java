/*
 * Lookup table of log type names, keyed by the inherited ID.
 */
package com.wellevik.models.database;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.dao.annotations.Column;
import gr.valnedor.fluentdb.dao.annotations.Table;

@Table(name = SdkLogType.TABLE_NAME)
public class SdkLogType extends BaseModel {
    public static final String TABLE_NAME = "SdkLogType";
    public static final String COLUMN_NAME = "Name";

    /**
     * Unique, so each log type name appears once.
     */
    @Column(name = COLUMN_NAME, type = SqlType.TEXT, isUnique = true)
    private String mName;

    // region Constant Types
    public static final long TYPE_CORE_SDK_LOGS = 1;
    /**
     * With TYPE_CORE_SDK_LOGS, the TYPE_ values run from 1 to 3 as longs of the ID type, which
     * fits SdkLog.LogTypeId.
     */
    public static final long TYPE_NETWORK_LOGS = 2;
    public static final long TYPE_LOCATION_LOGS = 3;
    // endregion

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }
}
