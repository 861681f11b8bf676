/*
 * Covers the ways the SDK becomes initialized: with explicit keys and URL, from the manifest, from
 * credentials stored by an earlier process, and the cases that leave it uninitialized.
 * initializeAndKillProcess registers a device and then drops the in-memory SDK while keeping its
 * database, so later calls show what survives a process death. uninitialize is checked to clear
 * the stored credentials too.
 */
package com.wellevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wellevik.exceptions.PmaNotInitializedError;

import org.junit.Test;


public class InitializeTest extends SdkTestCase {

    @Test
    public void initializeRegistersDeviceAndFetchesChannels() throws Exception {
        initialize();
        assertTrue(WelleVik.isInitialized());
        assertEquals(APP_KEY, WelleVik.getApplicationKey());
        assertEquals(server.getUrl(), WelleVik.getBaseApiUrl());

        // Registration and the channel fetch run in started services; until they run there is no
        // device key.
        runStartedServices();

        String deviceKey = WelleVik.getDeviceKey();
        assertNotNull(deviceKey);
        assertNotNull(server.getDevice(deviceKey));
        assertEquals(3, WelleVik.getChannelManager().getApplicationChannels().size());
    }

    @Test(expected = NullPointerException.class)
    public void emptyKeyThrows() {
        // An empty application key is refused with NullPointerException rather than by leaving the
        // SDK uninitialized.
        WelleVik.initialize(context, "", LIMITED_KEY, server.getUrl());
    }

    @Test
    public void urlWithoutSlashLeavesSdkUninitialized() {
        WelleVik.initialize(context, APP_KEY, LIMITED_KEY, server.getUrl().replaceAll("/$", ""));
        assertFalse(WelleVik.isInitialized());
    }

    @Test
    public void urlWithoutSlashIsRejectedOverStoredOne() throws Exception {
        initializeAndKillProcess();
        // A URL without the trailing slash is refused even though valid credentials are stored
        // from the earlier run.
        WelleVik.initialize(context, APP_KEY, LIMITED_KEY, server.getUrl().replaceAll("/$", ""));
        assertFalse(WelleVik.isInitialized());
    }

    @Test
    public void initializeFromManifestReadsItsKeys() throws Exception {
        String deviceKey = initializeAndKillProcess();

        // This overload takes no keys and reads them from the app's manifest meta-data.
        WelleVik.initialize(context);
        assertEquals(LIMITED_KEY, WelleVik.getLimitedApiKey());
        // The same keys keep the stored URL and device: nothing was reset.
        assertEquals(server.getUrl(), WelleVik.getBaseApiUrl());
        assertEquals(deviceKey, WelleVik.getDeviceKey());
    }

    @Test
    public void reinitializeReusesStoredCredentials() throws Exception {
        String deviceKey = initializeAndKillProcess();

        // The controller alone rebuilds the SDK from the database, with no keys passed in.
        WelleVikController.initialize(context);
        assertTrue(WelleVik.isInitialized());
        assertEquals(deviceKey, WelleVik.getDeviceKey());
        // The stored URL and limited API key reach the server.
        WelleVik.setAlias("restarted");
        runStartedServices();
        assertEquals("restarted", server.getDevice(deviceKey).getAlias());
        // The rules manager exposes the alias as a property named alias.
        assertEquals("restarted", WelleVik.getRulesManager().getPropertyByName("alias").getValue());
    }

    @Test
    public void uninitializeForgetsCredentials() throws Exception {
        initialize();
        runStartedServices();
        WelleVik.uninitialize();

        // After uninitialize nothing is left for the controller to restore from.
        WelleVikController.initialize(context);
        assertFalse(WelleVik.isInitialized());
        try {
            WelleVik.getDeviceKey();
            fail();
        } catch (PmaNotInitializedError expected) {
        }
    }

    /** Initializes and registers, then Android kills the app's process. */
    private String initializeAndKillProcess() throws Exception {
        initialize();
        runStartedServices();
        String deviceKey = WelleVik.getDeviceKey();
        assertNotNull(deviceKey);
        killProcess();
        return deviceKey;
    }
}
