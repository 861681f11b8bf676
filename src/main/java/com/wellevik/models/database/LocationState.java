/*
 * Key/value table for location and geofence state, one row per property name with a nullable text
 * value. It also defines integer action codes; any code kept in the text PropertyValue column has
 * to be written as a string.
 */
package com.wellevik.models.database;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.dao.annotations.Column;
import gr.valnedor.fluentdb.dao.annotations.Table;

@Table(name = LocationState.TABLE_NAME)
public class LocationState extends BaseModel {
    /**
     * The action codes run from 1 to 5; 0 is not one of them.
     */
    public static final int ACTION_NONE = 1;
    public static final int ACTION_ADD_GEOFENCES = 2;
    public static final int ACTION_DELETE_GEOFENCES = 3;
    public static final int ACTION_AWAITING_LOCATION = 4;
    public static final int ACTION_CLEAN_GEOFENCES = 5;

    public static final String TABLE_NAME = "LocationState";
    public static final String COLUMN_PROPERTY_NAME = "PropertyName";
    public static final String COLUMN_PROPERTY_VALUE = "PropertyValue";

    /**
     * Names stored in PropertyName; each maps to a single row because the column is unique.
     */
    public static final String PROPERTY_IS_LOCATION_ENABLED = "IsLocationEnabled";
    public static final String PROPERTY_ACTIVE_GEOFENCES = "ActiveGeofences";
    public static final String PROPERTY_PENDING_GEOFENCES = "PendingGeofences";
    public static final String PROPERTY_GEOFENCES_LIMIT = "GeofencesLimit";
    public static final String PROPERTY_IS_GEOFENCES_ENABLED = "IsGeofencesEnabled";
    public static final String PROPERTY_PENDING_ACTION = "PendingAction";


    @Column(name = COLUMN_PROPERTY_NAME, type = SqlType.TEXT, isUnique = true)
    private String mPropertyName;

    /**
     * Nullable, so a property may exist without a value.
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
