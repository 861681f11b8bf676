package com.wellevik.models.network;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body for a single location upload, with the same JSON names as DeviceLocationsRequest.Location.
 */
public class DeviceLocationRequest implements Serializable {

    @SerializedName("lat")
    private double mLatitude;

    @SerializedName("lon")
    private double mLongitude;

    public DeviceLocationRequest(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }
}
