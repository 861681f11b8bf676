/*
 * Circle given by a float latitude and longitude and an integer radius, all fixed at construction.
 * This class checks none of the values for range.
 */
package com.wellevik.models;

public class GeoCircle {
    private float mLatitude;
    private float mLongitude;
    private int mRadius;

    public GeoCircle(float latitude, float longitude, int radius) {
        mLatitude = latitude;
        mLongitude = longitude;
        mRadius = radius;
    }

    public float getLatitude() {
        return mLatitude;
    }

    public float getLongitude() {
        return mLongitude;
    }

    public int getRadius() {
        return mRadius;
    }
}
