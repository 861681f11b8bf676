package com.wellevik.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wellevik.Callback;
import com.wellevik.SdkTestCase;
import com.wellevik.WelleVik;
import com.wellevik.WelleVikController;
import com.wellevik.exceptions.PmaNetworkError;
import com.wellevik.exceptions.WelleVikError;
import com.wellevik.network.DevicesResource;

import org.junit.Test;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

public class UnregisterDeviceTaskTest extends SdkTestCase {

    private static final Object SUCCESS = new Object();

    @Test
    public void serverDeletesTheDevice() throws Exception {
        initialize();
        runStartedServices();
        String deviceKey = WelleVik.getDeviceKey();
        assertNotNull(server.getDevice(deviceKey));

        assertEquals(SUCCESS, unregister(deviceKey));
        assertNull(server.getDevice(deviceKey));
    }

    @Test
    public void unknownDeviceFails() throws Exception {
        initialize();
        assertTrue(unregister("unknown-device") instanceof PmaNetworkError);
    }

    /** Runs the task and returns what its callback heard: SUCCESS or the error. */
    private Object unregister(String deviceKey) throws Exception {
        DevicesResource devices = WelleVikController.getInstance().getNetworkManager().getDevicesResource();
        final AtomicReference<Object> outcome = new AtomicReference<>();
        new UnregisterDeviceTask(APP_KEY, deviceKey, devices, new Callback() {
            @Override
            public void onSuccess() {
                outcome.set(SUCCESS);
            }

            @Override
            public void onFailure(WelleVikError error) {
                outcome.set(error);
            }
        }).execute();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return outcome.get() != null;
            }
        });
        return outcome.get();
    }
}
