/*
 * Follows a push from arrival to tap under Robolectric. receive() hands a payload to the FCM
 * service, and the tests check what is stored, heard by listeners, posted to the status bar and
 * reported to the test server. The gcm object carries what is displayed; the pma object carries
 * the sending key and what a tap does. A payload without pma is dropped. A silent one, or one
 * arriving without the push receiver in the manifest, is stored but not shown. After killProcess()
 * a message alone brings the SDK up. Tapping sends the content intent, and swiping sends the
 * delete intent.
 */
package com.wellevik.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.wellevik.R;
import com.wellevik.WelleVik;
import com.wellevik.activities.RichPushActivity;
import com.wellevik.models.PushNotification;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PushDeliveryTest extends PushTestCase {

    private static final String RICH_URL = "https://example.com/rich";
    /**
     * The header and text become the notification title and body. rich_url makes a tap open
     * RichPushActivity with that address.
     */
    private static final String RICH = json("{'gcm':{'header':'Hello','text':'World'},"
            + "'pma':{'sending_key':'s1','rich_url':'" + RICH_URL + "'}}");

    @Test
    public void fcmMessageIsStoredReportedHeardAndShown() throws Exception {
        List<PushNotification> heard = new ArrayList<>();
        push.addPushNotificationListener(heard::add);

        receive(RICH);

        assertEquals(1, heard.size());
        assertEquals("s1", push.getPushNotificationById(heard.get(0).getId()).getSendingKey());
        Notification notification = shown();
        assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("World", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The Delivered report leaves through a started service, so it reaches the server only
        // after those services run; the list must then hold exactly that one report.
        runStartedServices();
        assertEquals(Collections.singletonList(report("s1", "Delivered")), device().getReports());
    }

    @Test
    public void silentPushIsStoredButNotShown() {
        receive(json("{'gcm':{'header':'Hello'},'pma':{'sending_key':'s1','silent':true}}"));

        assertEquals(1, push.getUnopenedCount());
        // The push counts as stored, with an unopened count of 1, even though nothing was posted.
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
    }

    @Test
    public void pushIsStoredButNotShownWithoutPushReceiverInManifest() {
        // With this receiver gone from the manifest, the push is still stored but no notification
        // is posted, so showing depends on that receiver.
        shadowOf(context.getPackageManager()).removeReceiver(
                new ComponentName(context, "gr.fentero.CustomPushBroadcastReceiver"));

        receive(RICH);

        assertEquals(1, push.getUnopenedCount());
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
    }

    @Test
    public void payloadWithoutPmaIsDropped() {
        List<PushNotification> heard = new ArrayList<>();
        push.addPushNotificationListener(heard::add);

        // No pma object, so nothing is stored, heard or shown.
        receive(json("{'gcm':{'header':'Hello','text':'World'}}"));

        assertTrue(heard.isEmpty());
        assertEquals(0, push.getUnopenedCount());
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
    }

    @Test
    public void messageInitializesSdkFromStoredCredentials() throws Exception {
        // After killProcess() the service alone must bring the SDK up, as the isInitialized check
        // shows.
        killProcess();

        receive(RICH);

        assertTrue(WelleVik.isInitialized());
        assertEquals("Hello", shown().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void messageAfterUninitializeIsDroppedAndLaterOnesShownOnce() {
        WelleVik.uninitialize();
        // Received while uninitialized: the message does not start the SDK and is not kept, since
        // the count after the next push is 1, not 2.
        receive(RICH);
        assertFalse(WelleVik.isInitialized());

        initialize();
        receive(RICH);

        // shown() below also requires exactly one notification, so the dropped push was never
        // posted.
        assertEquals(1, WelleVik.getPushNotificationManager().getUnopenedCount());
        shown();
    }

    @Test
    public void openingRichPushMarksItOpenedReportsOnceAndShowsRichPage() throws Exception {
        receive(RICH);
        runStartedServices();

        // Sending the content intent acts as a tap, and idling the main looper runs its handling.
        // Marking as opened completes asynchronously, hence the wait on the unopened count.
        shown().contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> push.getUnopenedCount() == 0);
        // Runs the services again so the Opened report reaches the server. Delivered was already
        // sent by the earlier run, so each report appears once, in order.
        runStartedServices();

        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(RichPushActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(RICH_URL, started.getStringExtra(RichPushActivity.EXTRA_RICH_PUSH_URL));
        assertEquals(Arrays.asList(report("s1", "Delivered"), report("s1", "Opened")), device().getReports());
    }

    @Test
    public void openingOtherPushesViewsTheirLinkOrLaunchesTheApp() throws Exception {
        // A MAIN/LAUNCHER activity is registered so that a push with neither url nor deep_link has
        // an app entry point to launch.
        ComponentName launcher = new ComponentName(context, "com.wellevik.MainActivity");
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);

        // A url and a deep_link both produce ACTION_VIEW with the given URI as data. The x field
        // is neither, so that tap falls back to the launcher activity.
        Intent web = open("'url':'https://example.com/page'");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("https://example.com/page"), web.getData());
        Intent deep = open("'deep_link':'news://article/7'");
        assertEquals(Intent.ACTION_VIEW, deep.getAction());
        assertEquals(Uri.parse("news://article/7"), deep.getData());
        assertEquals(launcher, open("'x':0").getComponent());
    }

    @Test
    public void closingPushOpensNothing() throws Exception {
        receive(RICH);

        // The delete intent is what a swipe-away sends: it starts nothing, and the push stays
        // unopened.
        shown().deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(context).getNextStartedActivity());
        assertEquals(1, push.getUnopenedCount());
    }

    @Test
    public void registeredAliasesPickIconAndSoundOfShownPush() {
        // Any resource id serves as the sound, since the expected URI is built only from the
        // package name and the number.
        int soundRes = R.layout.activity_pma_rich_push;
        push.registerIconResource("logo", R.drawable.ic_pma_logo);
        push.registerSoundResource("ding", soundRes);
        // The status bar icon becomes the small icon, while the registered logo alias picks the
        // large icon, which is compared bitmap to bitmap.
        push.setStatusBarIcon(android.R.drawable.star_on);
        String payload = json("{'gcm':{'header':'Hi','icon':'logo','sound':'ding'},'pma':{'sending_key':'s1'}}");

        receive(payload);

        Notification notification = shown();
        assertEquals(android.R.drawable.star_on, notification.getSmallIcon().getResId());
        assertTrue(notification.getLargeIcon().getBitmap()
                .sameAs(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_pma_logo)));
        assertEquals(Uri.parse("android.resource://" + context.getPackageName() + "/" + soundRes), notification.sound);

        push.unregisterIconResource("logo");
        push.unregisterSoundResource("ding");
        assertFalse(push.hasIconResource("logo"));
        assertFalse(push.hasSoundResource("ding"));
        // Cleared so shown() sees only the next push. That push names aliases that are no longer
        // registered, so it gets no sound.
        notificationManager.cancelAll();
        receive(payload);
        assertNull(shown().sound);
    }

    /** Receives a push with the pma fields, taps it and returns the activity it started. */
    private Intent open(String pmaFields) throws Exception {
        // Cleared first because shown() demands exactly one notification and each call adds one.
        notificationManager.cancelAll();
        receive(json("{'gcm':{'header':'Hi'},'pma':{'sending_key':'s1'," + pmaFields + "}}"));
        PendingIntent openIntent = shown().contentIntent;
        openIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(context).getNextStartedActivity();
    }
}
