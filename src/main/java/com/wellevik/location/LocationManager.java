package com.wellevik.location;

import android.location.Location;

import com.wellevik.ModuleManager;

/**
 * Tracks the device location, keeps the latest fix and sends each one to the server.
 */
public interface LocationManager extends ModuleManager {

    /**
     * Starts tracking and stores it as enabled, so tracking resumes on the next initialization.
     * Throws a WelleVikError, leaving tracking off, when the manifest lacks location support or
     * ACCESS_FINE_LOCATION is not granted at runtime.
     */
    void enableLocationTracking();

    /**
     * Stops tracking and stores it as disabled.
     */
    void disableLocationTracking();

    boolean isLocationTrackingEnabled();

    /**
     * The last location Android reported while tracking, or null before the first one.
     */
    Location getLatestLocation();

    void addOnLocationChangedListener(OnLocationChangedListener listener);

    void removeOnLocationChangedListener(OnLocationChangedListener listener);

    interface OnLocationChangedListener {
        void onNewLocation(Location location);
    }
}
