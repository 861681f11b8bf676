/*
 * Checks that the system's boot broadcast makes the SDK initialize itself from credentials stored
 * by an earlier run and announce the boot locally. Each test registers a local counter for
 * BootUpBroadcastReceiver.ACTION_BOOT, fires BOOT_COMPLETED, then drains the main looper so the
 * receiver and the local broadcast it sends both run before the assertions.
 */
package com.wellevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

public class BootUpBroadcastReceiverTest extends SdkTestCase {

    @Test
    public void bootInitializesFromStoredCredentialsAndBroadcastsBoot() throws Exception {
        initialize();
        killProcess();
        // Registering after killProcess matters, because killProcess drops the
        // LocalBroadcastManager instance and a receiver registered earlier would sit on the old
        // one and count nothing.
        AtomicInteger boots = listenForBoot();

        boot();

        assertTrue(WelleVik.isInitialized());
        assertEquals(APP_KEY, WelleVik.getApplicationKey());
        assertEquals(1, boots.get());
    }

    @Test
    public void bootWithoutStoredCredentialsLeavesSdkUninitialized() {
        // With nothing stored the SDK stays uninitialized, yet the boot broadcast is still sent
        // once.
        AtomicInteger boots = listenForBoot();

        boot();

        assertFalse(WelleVik.isInitialized());
        assertEquals(1, boots.get());
    }

    /** Android's part: the system's BOOT_COMPLETED broadcast. */
    private void boot() {
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling runs the receiver and the local broadcast it posts; without it the counter stays
        // at zero.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AtomicInteger listenForBoot() {
        final AtomicInteger boots = new AtomicInteger();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boots.incrementAndGet();
            }
        }, new IntentFilter(BootUpBroadcastReceiver.ACTION_BOOT));
        return boots;
    }
}
