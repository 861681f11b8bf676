/*
 * Runs UnregisterDeviceTask directly against the test server, using the network manager's
 * DevicesResource and the test app key. A known device is deleted and the callback hears no error;
 * an unknown key yields a PmaNetworkError.
 */
package com.wellevik.tasks;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wellevik.SdkTestCase;
import com.wellevik.WelleVik;
import com.wellevik.WelleVikController;
import com.wellevik.exceptions.PmaNetworkError;
import com.wellevik.exceptions.WelleVikError;
import com.wellevik.network.DevicesResource;

import org.junit.Test;


public class UnregisterDeviceTaskTest extends SdkTestCase {

    @Test
    public void serverDeletesTheDevice() throws Exception {
        initialize();
        // Lets the registration reach the server, since the next lines require the server's
        // record.
        runStartedServices();
        String deviceKey = WelleVik.getDeviceKey();
        assertNotNull(server.getDevice(deviceKey));

        assertNull(unregister(deviceKey));
        assertNull(server.getDevice(deviceKey));
    }

    @Test
    public void unknownDeviceFails() throws Exception {
        initialize();
        assertTrue(unregister("unknown-device") instanceof PmaNetworkError);
    }

    /** Runs the task and returns the error its callback heard, null on success. */
    private WelleVikError unregister(String deviceKey) throws Exception {
        DevicesResource devices = WelleVikController.getInstance().getNetworkManager().getDevicesResource();
        return complete(callback -> new UnregisterDeviceTask(APP_KEY, deviceKey, devices, callback).execute());
    }
}
