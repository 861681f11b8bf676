/*
 * Tests location tracking in the SDK's LocationManager, with Robolectric playing the platform
 * location service. report() feeds a GPS fix through the shadowed platform manager and drains the
 * main looper, so listeners have run before it returns; it is public because the rules tests reuse
 * it. Tracking needs the fine-location permission. Once tracking is off, a new fix must leave both
 * the latest location and the listeners untouched.
 */
package com.wellevik.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.wellevik.SdkTestCase;
import com.wellevik.WelleVik;
import com.wellevik.exceptions.WelleVikError;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationManagerTest extends SdkTestCase {

    /** Android's part: its location service reports a GPS fix. */
    public static Location report(Context context, double latitude, double longitude) {
        // Qualified in full because this package has its own LocationManager class.
        Location location = new Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf((android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        return location;
    }

    @Test
    public void trackedLocationIsKeptHeardAndSentUntilDisabled() throws Exception {
        initialize();
        // The server stores locations per device key, so the test waits until registration has
        // produced one.
        await(() -> WelleVik.getDeviceKey() != null);
        final String deviceKey = WelleVik.getDeviceKey();
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        List<Location> heard = new CopyOnWriteArrayList<>();
        WelleVik.getLocationManager().addOnLocationChangedListener(heard::add);
        WelleVik.getLocationManager().enableLocationTracking();
        assertTrue(WelleVik.getLocationManager().isLocationTrackingEnabled());

        report(context, 37.98, 23.73);
        assertEquals(37.98, WelleVik.getLocationManager().getLatestLocation().getLatitude(), 1e-9);
        assertEquals(1, heard.size());
        assertEquals(23.73, heard.get(0).getLongitude(), 1e-9);
        // Sending to the server happens off the test thread, so the test polls. Each stored entry
        // is an array with latitude at index 0.
        await(() -> server.getDevice(deviceKey).getLocations().size() == 1);
        assertEquals(37.98, server.getDevice(deviceKey).getLocations().get(0)[0], 1e-9);

        WelleVik.getLocationManager().disableLocationTracking();
        assertFalse(WelleVik.getLocationManager().isLocationTrackingEnabled());
        // Reported after disabling: 35.34 must not replace 37.98 or reach the listener, whose list
        // stays at one entry.
        report(context, 35.34, 25.14);
        assertEquals(37.98, WelleVik.getLocationManager().getLatestLocation().getLatitude(), 1e-9);
        assertEquals(1, heard.size());
    }

    @Test
    public void enablingWithoutPermissionFailsAndStaysOff() {
        initialize();
        // No permission was granted in this test, so enabling throws and tracking stays off.
        assertThrows(WelleVikError.class, () -> WelleVik.getLocationManager().enableLocationTracking());
        assertFalse(WelleVik.getLocationManager().isLocationTrackingEnabled());
    }
}
