package com.wellevik.location;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;

import com.wellevik.AbstractModuleManager;
import com.wellevik.ResultCallback;
import com.wellevik.WelleVikController;
import com.wellevik.database.dao.LocationStateDao;
import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.exceptions.WelleVikError;
import com.wellevik.tasks.SendLocationTask;
import com.wellevik.utils.CompatibilityUtils;
import com.wellevik.utils.PermissionUtils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Asks Android's location service for GPS and network updates while tracking is enabled. The
 * enabled state is stored through LocationStateDao; the latest location is held only in memory.
 */
public final class LocationManagerImpl extends AbstractModuleManager implements LocationManager {

    private static final Tag TAG = Tag.LOCATION;

    /**
     * An update is delivered at most once a minute, and only after the device moved 100 metres.
     */
    private static final long MIN_UPDATE_TIME_MS = 60 * 1000;
    private static final float MIN_UPDATE_DISTANCE_M = 100;

    private static final String[] PROVIDERS = {
            android.location.LocationManager.GPS_PROVIDER,
            android.location.LocationManager.NETWORK_PROVIDER
    };

    private Set<OnLocationChangedListener> mOnLocationChangedListeners;
    /**
     * Non-null only while updates are requested.
     */
    private LocationListener mLocationListener;
    private volatile Location mLatestLocation;

    public LocationManagerImpl() {

    }

    @Override
    public void onAttach(WelleVikController controller) {
        super.onAttach(controller);

        // A copy-on-write set lets a listener add or remove listeners while an update is being
        // dispatched.
        mOnLocationChangedListeners = new CopyOnWriteArraySet<>();

        if (isLocationTrackingEnabled()) {
            // Failures, such as a permission revoked since tracking was enabled, are only logged;
            // the stored state stays enabled so tracking resumes once the permission is back.
            try {
                requestLocationUpdates();
            } catch (WelleVikError error) {
                Logger.log(TAG, "Could not resume location tracking.", error);
            }
        }
    }

    @Override
    public void onDetach(WelleVikController controller) {
        // The stored state is left as it is, so the next attach resumes tracking.
        removeLocationUpdates();

        mOnLocationChangedListeners.clear();
        mOnLocationChangedListeners = null;

        super.onDetach(controller);
    }

    @Override
    public void enableLocationTracking() {
        // Both checks throw before anything is requested or stored.
        CompatibilityUtils.validateManifestLocationSupport(getController().getApplicationContext());
        requestLocationUpdates();

        setLocationEnabled(true);
        getController().getLogManager().addLocationLog("Enabled location tracking.");
    }

    @Override
    public void disableLocationTracking() {
        removeLocationUpdates();

        setLocationEnabled(false);
        getController().getLogManager().addLocationLog("Disabled location tracking.");
    }

    @Override
    public boolean isLocationTrackingEnabled() {
        return getLocationStateDao().isLocationEnabled();
    }

    @Override
    public Location getLatestLocation() {
        return mLatestLocation;
    }

    @Override
    public void addOnLocationChangedListener(OnLocationChangedListener listener) {
        mOnLocationChangedListeners.add(listener);
    }

    @Override
    public void removeOnLocationChangedListener(OnLocationChangedListener listener) {
        mOnLocationChangedListeners.remove(listener);
    }

    private synchronized void requestLocationUpdates() throws WelleVikError {
        Context context = getController().getApplicationContext();
        if (!PermissionUtils.hasRuntimePermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            throw new WelleVikError("Permission [" + Manifest.permission.ACCESS_FINE_LOCATION + "] is not granted.");
        }

        // Already tracking.
        if (mLocationListener != null) {
            return;
        }

        android.location.LocationManager locationManager = getAndroidLocationManager();
        mLocationListener = new TrackingLocationListener();
        for (String provider : PROVIDERS) {
            // Requesting a provider the device lacks would throw.
            if (locationManager.getAllProviders().contains(provider)) {
                locationManager.requestLocationUpdates(provider, MIN_UPDATE_TIME_MS, MIN_UPDATE_DISTANCE_M,
                        mLocationListener, Looper.getMainLooper());
            }
        }
        Logger.i(TAG, "Requested location updates.");
    }

    private synchronized void removeLocationUpdates() {
        if (mLocationListener == null) {
            return;
        }

        getAndroidLocationManager().removeUpdates(mLocationListener);
        mLocationListener = null;
        Logger.i(TAG, "Removed location updates.");
    }

    private void setLocationEnabled(boolean isEnabled) {
        LocationStateDao locationStateDao = getLocationStateDao();
        locationStateDao.setLocationEnabled(isEnabled);
        // setLocationEnabled only changes the DAO's cache; upsert writes it to storage.
        if (!locationStateDao.upsert()) {
            Logger.e(TAG, "Could not persist location tracking state [Enabled=" + isEnabled + "].");
        }
    }

    private void onNewLocation(Location location) {
        // An update already queued on the main looper can arrive after detach.
        if (!isAttached()) {
            return;
        }

        mLatestLocation = location;

        String msg = "New location [Latitude=" + location.getLatitude() + ", Longitude=" + location.getLongitude()
                + ", Provider=" + location.getProvider() + "].";
        getController().getLogManager().addLocationLog(msg);
        Logger.d(TAG, msg);

        for (OnLocationChangedListener listener : mOnLocationChangedListeners) {
            listener.onNewLocation(location);
        }

        // Sent on the thread pool, since updates arrive on the main thread.
        new SendLocationTask(getController(), location).execute(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                Logger.d(TAG, "Sent location to server.");
            }

            @Override
            public void onFailure(WelleVikError error) {
                Logger.log(TAG, "Could not send location to server.", error);
            }
        });
    }

    private android.location.LocationManager getAndroidLocationManager() {
        return (android.location.LocationManager) getController().getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    private LocationStateDao getLocationStateDao() {
        return getController().getDatabaseManager().getLocationStateDao();
    }

    /**
     * Implements every callback, as they have no default bodies before API 30.
     */
    private class TrackingLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            onNewLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
