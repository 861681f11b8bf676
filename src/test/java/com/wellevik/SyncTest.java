/*
 * Checks how sync handles failure: jobs that fail while offline ask for a retry after a backoff,
 * cancelAll stops those retries, and syncAll later sends every pending change. It also shows that
 * a device the server has forgotten is registered again with its local data, and that a wrong
 * limited API key leaves the device unregistered with a retry pending. Retries appear as services
 * started once the main looper is idled past their delay.
 */
package com.wellevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Pair;

import org.junit.Test;

import java.time.Duration;
import java.util.Collections;

import apiserver.ApiServer;

public class SyncTest extends SdkTestCase {

    @Test
    public void failedSyncIsRetriedUntilCancelledAndSyncAllSendsEverything() throws Exception {
        initialize();
        runStartedServices();
        String deviceKey = WelleVik.getDeviceKey();

        // Android's part: the network goes away.
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored before syncAll.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        WelleVik.setAlias("offline");
        WelleVik.getTagManager().addTags(new Pair<>("team", "red"));
        WelleVik.getChannelManager().addSubscribedChannels("news");
        // With no network these jobs fail and none of the changes reach the server.
        runStartedServices();
        // Each failed job asks for a retry after its backoff.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Thirty seconds is enough for at least one backoff to post a new service start.
        assertNotNull(shadowOf(context).peekNextStartedService());
        runStartedServices();

        WelleVik.getSyncManager().cancelAll();
        // Two hours of idling shows that no retry is left after cancelAll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        assertNull(shadowOf(context).peekNextStartedService());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // syncAll queues the alias, tags and channels again even though their own jobs were
        // cancelled.
        WelleVik.getSyncManager().syncAll();
        runStartedServices();
        ApiServer.Device device = server.getDevice(deviceKey);
        assertEquals("offline", device.getAlias());
        assertEquals(Collections.singletonMap("team", "red"), device.getTags());
        assertEquals(Collections.singletonList("news"), device.getChannels());
    }

    @Test
    public void deviceDeletedOnServerIsRegisteredAgain() throws Exception {
        initialize();
        WelleVik.getTagManager().addTags(new Pair<>("team", "red"));
        runStartedServices();
        String deletedKey = WelleVik.getDeviceKey();
        server.forgetDevice(deletedKey);

        WelleVik.setAlias("again");
        runStartedServices();
        String deviceKey = WelleVik.getDeviceKey();
        // A new key shows the SDK registered again and re-sent the tag added before the deletion.
        assertNotEquals(deletedKey, deviceKey);
        ApiServer.Device device = server.getDevice(deviceKey);
        assertEquals("again", device.getAlias());
        assertEquals(Collections.singletonMap("team", "red"), device.getTags());
    }

    @Test
    public void wrongLimitedApiKeyFailsRegistrationAndAsksForRetry() throws Exception {
        WelleVik.initialize(context, APP_KEY, "wrong-key", server.getUrl());
        runStartedServices();
        assertNull(WelleVik.getDeviceKey());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNotNull(shadowOf(context).peekNextStartedService());
    }
}
