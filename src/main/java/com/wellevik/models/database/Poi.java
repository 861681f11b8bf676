/*
 * One point of interest: a key, a title, a center given by latitude and longitude, and an integer
 * radius. An object is filled either through the five-argument constructor or through the setters
 * after the no-argument one.
 */
package com.wellevik.models.database;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.dao.annotations.Column;
import gr.valnedor.fluentdb.dao.annotations.Table;

@Table(name = Poi.TABLE_NAME)
public class Poi extends BaseModel {
    public static final String TABLE_NAME = "Pois";
    public static final String COLUMN_POI_KEY = "PoiKey";
    public static final String COLUMN_TITLE = "Title";
    public static final String COLUMN_LATITUDE = "Latitude";
    public static final String COLUMN_LONGITUDE = "Longitude";
    public static final String COLUMN_RADIUS = "Radius";

    /**
     * Not declared unique, unlike the PropertyName columns in the key/value tables, so the column
     * definition does not reject repeated keys.
     */
    @Column(name = COLUMN_POI_KEY, type = SqlType.TEXT)
    private String mPoiKey;

    @Column(name = COLUMN_TITLE, type = SqlType.TEXT)
    private String mTitle;

    /**
     * Float coordinates keep about seven significant digits: 12.3456789 becomes roughly 12.34568
     * once it is held as a float.
     */
    @Column(name = COLUMN_LATITUDE, type = SqlType.FLOAT)
    private float mLatitude;

    @Column(name = COLUMN_LONGITUDE, type = SqlType.FLOAT)
    private float mLongitude;

    /**
     * An integer radius with no range check, so zero or negative values are stored as given.
     */
    @Column(name = COLUMN_RADIUS, type = SqlType.INTEGER)
    private int mRadius;


    public Poi() {
    }

    /**
     * Copies each argument into its field without validation.
     */
    public Poi(String poiKey, String title, float latitude, float longitude, int radius) {
        mPoiKey = poiKey;
        mTitle = title;
        mLatitude = latitude;
        mLongitude = longitude;
        mRadius = radius;
    }

    public String getPoiKey() {
        return mPoiKey;
    }

    public void setPoiKey(String poiKey) {
        mPoiKey = poiKey;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public float getLatitude() {
        return mLatitude;
    }

    public void setLatitude(float latitude) {
        mLatitude = latitude;
    }

    public float getLongitude() {
        return mLongitude;
    }

    public void setLongitude(float longitude) {
        mLongitude = longitude;
    }

    public int getRadius() {
        return mRadius;
    }

    public void setRadius(int radius) {
        mRadius = radius;
    }
}
