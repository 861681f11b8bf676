package com.wellevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.wellevik.models.Channel;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class ChannelsTest extends SdkTestCase {

    /**
     * Sorting makes the comparisons independent of the order in which the manager returns
     * channels.
     */
    private static List<String> names(List<Channel> channels) {
        List<String> names = new ArrayList<>();
        for (Channel channel : channels) {
            names.add(channel.getName());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void onlyOfferedChannelsAreSubscribedAndSentToServer() throws Exception {
        initialize();
        runStartedServices();
        ChannelManager channels = WelleVik.getChannelManager();

        // The call returns true although music is not subscribed: music is not among the channels
        // the server offered, so it is left out.
        assertTrue(channels.addSubscribedChannels("news", "music"));
        assertTrue(channels.isSubscribedToChannel("news"));
        assertFalse(channels.isSubscribedToChannel("music"));
        assertEquals(Collections.singletonList("news"), names(channels.getSubscribedChannels()));

        // This second run lets the sync started by the subscription upload news to the server.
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

        // setSubscribedChannels replaces news with sports and weather rather than adding to it.
        assertNull(complete(callback -> channels.setSubscribedChannels(callback, "sports", "weather")));
        Outcome<List<Channel>> subscribed = new Outcome<>();
        channels.getSubscribedChannels(subscribed);
        assertNull(subscribed.await());
        assertEquals(Arrays.asList("sports", "weather"), names(subscribed.getResult()));
        runStartedServices();
        assertEquals(Arrays.asList("sports", "weather"), server.getDevice(deviceKey).getChannels());

        assertNull(complete(callback -> channels.removeSubscribedChannels(callback, "sports")));
        assertFalse(channels.isSubscribedToChannel("sports"));
        runStartedServices();
        assertEquals(Collections.singletonList("weather"), server.getDevice(deviceKey).getChannels());

        // The blocking form returns true and clears the local list at once; the next run sends the
        // empty list.
        assertTrue(channels.removeAllSubscribedChannels());
        assertTrue(channels.getSubscribedChannels().isEmpty());
        runStartedServices();
        assertTrue(server.getDevice(deviceKey).getChannels().isEmpty());
    }

    @Test
    public void callbackRemovalsWaitWhileASyncHoldsTheChannelLock() throws Exception {
        initialize();
        ChannelManager channels = WelleVik.getChannelManager();
        // The name mLock must match the field in ChannelManagerImpl; if it changes,
        // getDeclaredField throws NoSuchFieldException.
        Field field = ChannelManagerImpl.class.getDeclaredField("mLock");
        field.setAccessible(true);
        ReentrantLock lock = (ReentrantLock) field.get(channels);
        Outcome<Void> removed = new Outcome<>();
        Outcome<Void> removedAll = new Outcome<>();

        // A sync uploading the subscribed rows holds the lock; removals wait until it is done.
        lock.lock();
        try {
            channels.removeSubscribedChannels(removed, "news");
            channels.removeAllSubscribedChannels(removedAll);
            // Both calls return at once while their work waits on other threads; a queue length of
            // two shows each is parked on the held lock before it is released.
            await(() -> lock.getQueueLength() == 2);
        } finally {
            lock.unlock();
        }
        // Once the lock is released both removals complete without error.
        assertNull(removed.await());
        assertNull(removedAll.await());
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

        Outcome<List<Channel>> offered = new Outcome<>();
        WelleVik.getChannelManager().getApplicationChannels(offered);
        assertNull(offered.await());
        assertEquals(Collections.singletonList("news"), names(offered.getResult()));
        // The job succeeded: no retry waits on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
