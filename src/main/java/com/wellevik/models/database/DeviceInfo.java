/*
 * Key/value table of device settings, one row per property name, each row with its own sync flag.
 * Writing a value through setPropertyValue clears that flag, so it reads false after every value
 * write until setSynced(true) is called.
 */
package com.wellevik.models.database;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.dao.annotations.Column;
import gr.valnedor.fluentdb.dao.annotations.Table;

@Table(name = DeviceInfo.TABLE_NAME)
public class DeviceInfo extends BaseModel {
    public static final String TABLE_NAME = "DeviceInfo";
    public static final String COLUMN_PROPERTY_NAME = "PropertyName";
    public static final String COLUMN_PROPERTY_VALUE = "PropertyValue";
    /**
     * Spelled IsSynched, unlike BaseSyncModel's IsSynced column; this class extends BaseModel and
     * declares its own flag, so queries on this table need this constant.
     */
    public static final String COLUMN_IS_SYNCED = "IsSynched";

    /**
     * Names stored in PropertyName, one row each.
     */
    public static final String PROPERTY_DEVICE_KEY = "DeviceKey";
    public static final String PROPERTY_DEVICE_KEY_UPDATED = "DeviceKeyUpdated";
    public static final String PROPERTY_DEVICE_DETAILS_UPDATED = "DeviceDetailsUpdated";
    public static final String PROPERTY_MSISDN = "Msisdn";
    public static final String PROPERTY_ALIAS = "Alias";
    public static final String PROPERTY_IDENTIFIER = "Identifier";
    public static final String PROPERTY_APPLICATION_KEY = "ApplicationKey";
    public static final String PROPERTY_GCM_TOKEN = "GcmToken";
    public static final String PROPERTY_BASE_API_URL = "BaseApiUrl";
    public static final String PROPERTY_PROJECT_ID = "ProjectId";
    public static final String PROPERTY_SDK_MANUAL_INITIALIZATION_DATE = "SdkManualInitializationDate";
    public static final String PROPERTY_IS_GCM_TOKEN_VALID = "IsGcmTokenValid";
    public static final String PROPERTY_LIMITED_API_KEY = "LimitedApiKey";
    public static final String PROPERTY_APP_VERSION = "AppVersion";


    /**
     * Unique: at most one row per property name.
     */
    @Column(name = COLUMN_PROPERTY_NAME, type = SqlType.TEXT, isUnique = true)
    private String mPropertyName;

    @Column(name = COLUMN_PROPERTY_VALUE, type = SqlType.TEXT, allowNull = true)
    private String mPropertyValue;

    @Column(name = COLUMN_IS_SYNCED, type = SqlType.BOOLEAN)
    private boolean mIsSynced = false;

    public String getPropertyName() {
        return mPropertyName;
    }

    public void setPropertyName(String propertyName) {
        mPropertyName = propertyName;
    }

    public String getPropertyValue() {
        return mPropertyValue;
    }

    /**
     * Clears the sync flag on every call, even when the new value equals the old one;
     * setPropertyName leaves the flag alone.
     */
    public void setPropertyValue(String propertyValue) {
        mPropertyValue = propertyValue;

        // force sync after value change
        setSynced(false);
    }

    public boolean isSynced() {
        return mIsSynced;
    }

    public void setSynced(boolean isSynced) {
        mIsSynced = isSynced;
    }
}
