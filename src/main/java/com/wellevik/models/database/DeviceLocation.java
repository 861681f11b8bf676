/*
 * One stored location fix: latitude, longitude and creation time, set through the three-argument
 * constructor. The class has getters only, so no code in this class changes the fields after
 * construction.
 */
package com.wellevik.models.database;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.dao.annotations.Column;
import gr.valnedor.fluentdb.dao.annotations.Table;

import java.util.Date;

@Table(name = DeviceLocation.TABLE_NAME)
public class DeviceLocation extends BaseModel {
    public static final String TABLE_NAME = "DeviceLocation";
    public static final String COLUMN_LATITUDE = "Latitude";
    public static final String COLUMN_LONGITUDE = "Longitude";
    public static final String COLUMN_CREATED_DATETIME = "CreatedDatetime";

    /**
     * Stored as FLOAT from a Java float, which keeps about seven significant digits.
     */
    @Column(name = COLUMN_LATITUDE, type = SqlType.FLOAT)
    private float mLatitude;

    @Column(name = COLUMN_LONGITUDE, type = SqlType.FLOAT)
    private float mLongitude;

    /**
     * Written as a date string column; null when the object is built with the no-argument
     * constructor.
     */
    @Column(name = COLUMN_CREATED_DATETIME, type = SqlType.DATE_STRING)
    private Date mCreatedDatetime;

    //region ===== Constructors =====
    public DeviceLocation() {
    }

    /**
     * Stores the arguments as given, with no range check on the coordinates.
     */
    public DeviceLocation(float latitude, float longitude, Date createdDatetime) {
        mLatitude = latitude;
        mLongitude = longitude;
        mCreatedDatetime = createdDatetime;
    }
    //endregion

    //region ===== Getters-Setters =====
    public float getLatitude() {
        return mLatitude;
    }

    public float getLongitude() {
        return mLongitude;
    }

    public Date getCreatedDatetime() {
        return mCreatedDatetime;
    }
    //endregion
}
