/*
 * Exercises the push inbox on stored notifications. Three pushes, s1, s2 and s3, are received in
 * that order. They are then read by range, id, raw content and parsed payload, marked opened,
 * removed one at a time and finally cleared. range() turns the callback-based range query into a
 * blocking call, and sendingKeys() reduces results to sending keys for comparison.
 */
package com.wellevik.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wellevik.ResultCallback;
import com.wellevik.exceptions.WelleVikError;
import com.wellevik.models.PushNotification;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class PushInboxTest extends PushTestCase {

    @Test
    public void inboxReadsAndChangesStoredPushes() throws Exception {
        for (String key : new String[] {"s1", "s2", "s3"}) {
            receive(payload(key));
        }

        // Ranges count from 1 at the newest push. With s3 newest, positions 2 to 3 are s2 then s1,
        // and position 1 alone is s3.
        assertEquals(Arrays.asList("s2", "s1"), sendingKeys(range(2, 3)));
        final long id = range(1, 1).get(0).getId();
        // The raw content is the payload string exactly as received.
        assertEquals(payload("s3"), push.getRawPushNotificationContent(id));
        assertEquals("s3", push.getRawPushNotificationPayload(id).getPma().getSendingKey());
        assertEquals("s3", push.getPushNotificationById(id).getSendingKey());
        assertEquals(3, push.getUnopenedCount());

        // Marking as opened finishes asynchronously, hence the wait; the unopened count then drops
        // from 3 to 2.
        push.markAsOpened(id);
        await(() -> push.getPushNotificationById(id).isOpened());
        assertEquals(2, push.getUnopenedCount());

        push.removePushNotification(id);
        assertNull(push.getPushNotificationById(id));
        // After removing s3 only two remain, so the range 1 to 3 yields two entries without
        // failing.
        assertEquals(Arrays.asList("s2", "s1"), sendingKeys(range(1, 3)));

        push.removeAllPushNotifications();
        assertEquals(0, push.getUnopenedCount());
        assertTrue(range(1, 3).isEmpty());
    }

    private static String payload(String sendingKey) {
        return json("{'gcm':{'header':'Hi'},'pma':{'sending_key':'" + sendingKey + "'}}");
    }

    /** getPushNotificationsByRange, newest first, from and to counted from 1. */
    private List<PushNotification> range(int from, int to) throws Exception {
        // The wait ends on any non-null value, so an empty list from the query still completes it.
        final AtomicReference<List<PushNotification>> result = new AtomicReference<>();
        push.getPushNotificationsByRange(from, to, new ResultCallback<List<PushNotification>>() {
            @Override
            public void onSuccess(List<PushNotification> pushNotifications) {
                result.set(pushNotifications);
            }

            @Override
            public void onFailure(WelleVikError error) {
                // Rethrown so that a failed query fails the test. This compiles without a throws
                // clause only because WelleVikError is unchecked.
                throw error;
            }
        });
        await(() -> result.get() != null);
        return result.get();
    }

    private static List<String> sendingKeys(List<PushNotification> pushNotifications) {
        List<String> keys = new ArrayList<>();
        for (PushNotification pushNotification : pushNotifications) {
            keys.add(pushNotification.getSendingKey());
        }
        return keys;
    }
}
