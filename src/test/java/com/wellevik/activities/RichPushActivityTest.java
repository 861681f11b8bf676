/*
 * Checks the rich push activity on its own: it loads the URL from EXTRA_RICH_PUSH_URL into its web
 * view and finishes when its close image is tapped, and it finishes at once when started with no
 * URL.
 */
package com.wellevik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.wellevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RichPushActivityTest {

    @Test
    public void loadsUrlAndCloseButtonFinishes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RichPushActivity.class)
                .putExtra(RichPushActivity.EXTRA_RICH_PUSH_URL, "https://example.com/rich");
        RichPushActivity activity = Robolectric.buildActivity(RichPushActivity.class, intent).setup().get();

        // Robolectric's shadow web view records the loaded URL instead of fetching it.
        WebView webView = activity.findViewById(R.id.web_view);
        assertEquals("https://example.com/rich", shadowOf(webView).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.img_pma_rich_push_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void finishesAtOnceWithoutUrl() {
        // create alone is enough: with the extra absent the activity is already finishing when
        // onCreate returns.
        assertTrue(Robolectric.buildActivity(RichPushActivity.class).create().get().isFinishing());
    }
}
