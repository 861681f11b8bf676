package com.wellevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.wellevik.exceptions.WelleVikError;
import com.wellevik.models.Channel;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ChannelsTest extends SdkTestCase {

    private static List<String> names(List<Channel> channels) {
        List<String> names = new ArrayList<>();
        for (Channel channel : channels) {
            names.add(channel.getName());
        }
        Collections.sort(names);
        return names;
    }

    private static Callback into(final AtomicReference<Object> outcome) {
        return new Callback() {
            @Override
            public void onSuccess() {
                outcome.set(true);
            }

            @Override
            public void onFailure(WelleVikError error) {
                outcome.set(error);
            }
        };
    }

    @Test
    public void onlyOfferedChannelsAreSubscribedAndSentToServer() throws Exception {
        initialize();
        runStartedServices();
        ChannelManager channels = WelleVik.getChannelManager();

        assertTrue(channels.addSubscribedChannels("news", "music"));
        assertTrue(channels.isSubscribedToChannel("news"));
        assertFalse(channels.isSubscribedToChannel("music"));
        assertEquals(Collections.singletonList("news"), names(channels.getSubscribedChannels()));

        runStartedServices();
        assertEquals(Collections.singletonList("news"), server.getDevice(WelleVik.getDeviceKey()).getChannels());
    }

    @Test
    public void setRemoveAndRemoveAllInCallbackFormReachServer() throws Exception {
        initialize();
        runStartedServices();
        ChannelManager channels = WelleVik.getChannelManager();
        String deviceKey = WelleVik.getDeviceKey();
        channels.addSubscribedChannels("news");

        AtomicReference<Object> outcome = new AtomicReference<>();
        channels.setSubscribedChannels(into(outcome), "sports", "weather");
        await(() -> outcome.get() != null);
        assertEquals(true, outcome.get());
        AtomicReference<List<Channel>> subscribed = new AtomicReference<>();
        channels.getSubscribedChannels(new ResultCallback<List<Channel>>() {
            @Override
            public void onSuccess(List<Channel> result) {
                subscribed.set(result);
            }

            @Override
            public void onFailure(WelleVikError error) {
            }
        });
        await(() -> subscribed.get() != null);
        assertEquals(Arrays.asList("sports", "weather"), names(subscribed.get()));
        runStartedServices();
        assertEquals(Arrays.asList("sports", "weather"), server.getDevice(deviceKey).getChannels());

        outcome.set(null);
        channels.removeSubscribedChannels(into(outcome), "sports");
        await(() -> outcome.get() != null);
        assertFalse(channels.isSubscribedToChannel("sports"));
        runStartedServices();
        assertEquals(Collections.singletonList("weather"), server.getDevice(deviceKey).getChannels());

        assertTrue(channels.removeAllSubscribedChannels());
        assertTrue(channels.getSubscribedChannels().isEmpty());
        runStartedServices();
        assertTrue(server.getDevice(deviceKey).getChannels().isEmpty());
    }

    @Test
    public void unchangedChannelListComesBackAs304AndKeepsStoredChannels() throws Exception {
        initialize();
        runStartedServices();
        // Only a 304 leaves this local list as it is; a full answer would bring back all three.
        WelleVikController.getInstance().getDatabaseManager().getApplicationChannelsDao()
                .replace(Collections.singletonList("news"));

        WelleVik.getSyncManager().fetchApplicationChannels();
        runStartedServices();

        AtomicReference<List<Channel>> offered = new AtomicReference<>();
        WelleVik.getChannelManager().getApplicationChannels(new ResultCallback<List<Channel>>() {
            @Override
            public void onSuccess(List<Channel> result) {
                offered.set(result);
            }

            @Override
            public void onFailure(WelleVikError error) {
            }
        });
        await(() -> offered.get() != null);
        assertEquals(Collections.singletonList("news"), names(offered.get()));
        // The job succeeded: no retry waits on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
