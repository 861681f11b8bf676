/*
 * Checks JsonParser on device registration responses and on pretty printing. The active flag is
 * read from 1 and 0, as well as from whatever toJson writes for a true value. toPrettyJson indents
 * a JSON object by two spaces and returns an empty string for an array or for broken input.
 */
package com.wellevik.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wellevik.models.network.DeviceRegistrationResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

    private static boolean active(String json) {
        DeviceRegistrationResponse response = JsonParser.parse(json, DeviceRegistrationResponse.class);
        return response.getData().isActive();
    }

    @Test
    public void booleansReadAsNumbersOrAsWrittenByToJson() {
        DeviceRegistrationResponse response = new DeviceRegistrationResponse();
        // Data is an inner class, so it needs the response instance. The boolean argument is the
        // value that active() reads back as true.
        response.setData(response.new Data("k", "t", null, null, true, null, null));
        assertTrue(active(JsonParser.toJson(response)));
        assertTrue(active("{\"data\":{\"active\":1}}"));
        assertFalse(active("{\"data\":{\"active\":0}}"));
    }

    @Test
    public void onlyJsonObjectsArePrettyPrinted() {
        assertEquals("{\n  \"a\": 1\n}", JsonParser.toPrettyJson("{\"a\":1}"));
        assertEquals("", JsonParser.toPrettyJson("[1,2]"));
        assertEquals("", JsonParser.toPrettyJson("{"));
    }
}
