/*
 * Key/value table in which each row pairs a property name with a text value, one row per name. The
 * PROPERTY_ constants are the names this class defines for the PropertyName column, such as ETags
 * and version markers.
 */
package com.wellevik.models.database;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.dao.annotations.Column;
import gr.valnedor.fluentdb.dao.annotations.Table;

@Table(name = DataVersion.TABLE_NAME)
public class DataVersion extends BaseModel {
    public static final String TABLE_NAME = "DataVersion";
    public static final String COLUMN_PROPERTY_NAME = "PropertyName";
    public static final String COLUMN_PROPERTY_VALUE = "PropertyValue";

    /**
     * These are values for the PropertyName column, not column names.
     */
    public static final String PROPERTY_APPLICATION_CHANNELS_ETAG = "ApplicationChannelsETag";
    public static final String PROPERTY_SUBSCRIBED_CHANNELS_VERSION = "SubscribedChannelsVersion";
    public static final String PROPERTY_DEVICE_INFO_VERSION = "DeviceInfoVersion";
    public static final String PROPERTY_POIS_ETAG = "PoisETag";
    public static final String PROPERTY_PUSH_NOTIFICATION_REPORT_VERSION = "PushNotificationReportsVersion";

    /**
     * Declared unique, so the table keeps at most one row per property name.
     */
    @Column(name = COLUMN_PROPERTY_NAME, type = SqlType.TEXT, isUnique = true)
    private String mPropertyName;

    /**
     * Nullable, so a property row can exist with no value.
     */
    @Column(name = COLUMN_PROPERTY_VALUE, type = SqlType.TEXT, allowNull = true)
    private String mPropertyValue;

    public String getPropertyName() {
        return mPropertyName;
    }

    public void setPropertyName(String propertyName) {
        mPropertyName = propertyName;
    }

    public String getPropertyValue() {
        return mPropertyValue;
    }

    public void setPropertyValue(String propertyValue) {
        mPropertyValue = propertyValue;
    }
}
