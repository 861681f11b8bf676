package com.wellevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InitializeTest extends SdkTestCase {

    @Test
    public void initializeRegistersDeviceAndFetchesChannels() throws Exception {
        initialize();
        assertTrue(WelleVik.isInitialized());
        assertEquals(APP_KEY, WelleVik.getApplicationKey());
        assertEquals(server.getUrl(), WelleVik.getBaseApiUrl());

        runStartedServices();

        String deviceKey = WelleVik.getDeviceKey();
        assertNotNull(deviceKey);
        assertNotNull(server.getDevice(deviceKey));
        assertEquals(3, WelleVik.getChannelManager().getApplicationChannels().size());
    }

    @Test(expected = NullPointerException.class)
    public void emptyKeyThrows() {
        WelleVik.initialize(context, "", LIMITED_KEY, server.getUrl());
    }

    @Test
    public void urlWithoutSlashLeavesSdkUninitialized() {
        WelleVik.initialize(context, APP_KEY, LIMITED_KEY, server.getUrl().replaceAll("/$", ""));
        assertFalse(WelleVik.isInitialized());
    }
}
