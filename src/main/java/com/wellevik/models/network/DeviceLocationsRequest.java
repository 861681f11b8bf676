/*
 * Gson request body that sends a batch of location fixes under the JSON key "locations". Each
 * entry is a nested Location whose three fields go out as "lat", "lon" and "timestamp".
 */
package com.wellevik.models.network;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DeviceLocationsRequest implements Serializable {

    @SerializedName("locations")
    private List<Location> mLocations;

    /**
     * Keeps the caller's list reference as passed, so changes to that list before serialization
     * show up in the request body.
     */
    public DeviceLocationsRequest(List<Location> locations) {
        mLocations = locations;
    }

    public static class Location {

        @SerializedName("lat")
        private float mLatitude;

        @SerializedName("lon")
        private float mLongitude;

        @SerializedName("timestamp")
        private long mTimestamp;

        /**
         * Coordinates are held as float, not double; the timestamp is stored unchanged and its
         * unit is up to the caller.
         */
        public Location(float latitude, float longitude, long timestamp) {
            mLatitude = latitude;
            mLongitude = longitude;
            mTimestamp = timestamp;
        }

        /**
         * Produces text such as "Latitude=59.3,Longitude=18.1,Timestamp=100", using Java's default
         * float and long formatting.
         */
        @Override
        public String toString() {
            String latitudeText = "Latitude=" + mLatitude;
            String longitudeText = ",Longitude=" + mLongitude;
            String timestampText = ",Timestamp=" + mTimestamp;

            return latitudeText + longitudeText + timestampText;
        }
    }
}
