/*
 * Under Robolectric, Play services count as present: hasPlayServices is true, and
 * tryInstallGooglePlayServices returns false without showing any dialog.
 */
package com.wellevik.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CompatibilityUtilsTest {

    @Test
    public void playServicesOfTheDeviceNeedNoInstall() {
        assertTrue(CompatibilityUtils.hasPlayServices(RuntimeEnvironment.getApplication()));

        // setup() takes the activity through create, start and resume, so it could show a dialog
        // if asked.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(CompatibilityUtils.tryInstallGooglePlayServices(activity));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
