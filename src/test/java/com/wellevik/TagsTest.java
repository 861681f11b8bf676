package com.wellevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.wellevik.models.Tag;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagsTest extends SdkTestCase {

    /**
     * A later tag with the same key overwrites an earlier one in the map.
     */
    private static Map<String, String> map(List<Tag> tags) {
        Map<String, String> map = new HashMap<>();
        for (Tag tag : tags) {
            map.put(tag.getKey(), tag.getValue());
        }
        return map;
    }

    @Test
    public void tagsAreStoredAndSentToServer() throws Exception {
        initialize();
        runStartedServices();
        TagManager tags = WelleVik.getTagManager();

        assertTrue(tags.addTags(Pair.create("color", "red"), Pair.create("size", "L")));
        // Adding an existing key replaces its value: color goes from red to blue while size stays.
        assertTrue(tags.addTags(Pair.create("color", "blue")));
        assertTrue(tags.hasTag("size"));
        assertEquals("blue", tags.getTag("color").getValue());

        runStartedServices();
        Map<String, String> expected = new HashMap<>();
        expected.put("color", "blue");
        expected.put("size", "L");
        assertEquals(expected, server.getDevice(WelleVik.getDeviceKey()).getTags());
        assertEquals(expected, map(tags.getTags()));
    }

    @Test
    public void setReplacesTagsAndRemovalsReachServer() throws Exception {
        initialize();
        runStartedServices();
        TagManager tags = WelleVik.getTagManager();
        String deviceKey = WelleVik.getDeviceKey();
        tags.addTags(Pair.create("color", "red"), Pair.create("size", "L"));

        // setTags drops tags it does not name: color goes, size becomes M and mood is added.
        assertNull(complete(callback -> tags.setTags(callback, Pair.create("mood", "happy"), Pair.create("size", "M"))));
        assertFalse(tags.hasTag("color"));
        assertNull(tags.getTag("color"));
        runStartedServices();
        Map<String, String> expected = new HashMap<>();
        expected.put("mood", "happy");
        expected.put("size", "M");
        assertEquals(expected, server.getDevice(deviceKey).getTags());

        // Only mood is removed, so the next run leaves just size on the server.
        assertTrue(tags.removeTags("mood"));
        runStartedServices();
        assertEquals(Collections.singletonMap("size", "M"), server.getDevice(deviceKey).getTags());

        assertTrue(tags.removeAllTags());
        assertTrue(tags.getTags().isEmpty());
        runStartedServices();
        assertTrue(server.getDevice(deviceKey).getTags().isEmpty());
    }

    @Test
    public void invalidKeysAndMoreThanTwentyTagsAreRefused() throws Exception {
        initialize();
        TagManager tags = WelleVik.getTagManager();
        // A key with a space is refused by throwing; kept is added next to show the refused call
        // stored nothing.
        assertThrows(IllegalStateException.class, () -> tags.addTags(Pair.create("bad key", "x")));
        tags.addTags(Pair.create("kept", "1"));
        // Blocking setTags with a bad key throws too, and kept must survive it.
        assertThrows(IllegalStateException.class, () -> tags.setTags(Pair.create("bad key", "x")));

        List<Pair<String, String>> many = new ArrayList<>();
        // Twenty-one tags, one over the limit of twenty.
        for (int i = 0; i < 21; i++) {
            many.add(Pair.create("key" + i, "v"));
        }
        // Callback forms report the refusal as an error passed to onFailure.
        assertNotNull(complete(callback -> tags.setTags(callback, many)));

        assertNotNull(complete(callback -> tags.addTags(callback, many)));
        // Blocking forms return false instead; either way only kept remains.
        assertFalse(tags.addTags(many));
        assertFalse(tags.setTags(many));
        assertEquals(Collections.singletonMap("kept", "1"), map(tags.getTags()));
    }

    @Test
    public void setTagsDoesNotCountTheTagsItReplaces() throws Exception {
        initialize();
        TagManager tags = WelleVik.getTagManager();
        List<Pair<String, String>> first = new ArrayList<>();
        List<Pair<String, String>> second = new ArrayList<>();
        // Fifteen plus fifteen would be thirty, over twenty, but set replaces the first fifteen,
        // so the limit is checked against fifteen and the call succeeds.
        for (int i = 0; i < 15; i++) {
            first.add(Pair.create("a" + i, "v"));
            second.add(Pair.create("b" + i, "v"));
        }
        assertTrue(tags.addTags(first));
        assertNull(complete(callback -> tags.setTags(callback, second)));
        assertEquals(15, tags.getTags().size());
    }
}
