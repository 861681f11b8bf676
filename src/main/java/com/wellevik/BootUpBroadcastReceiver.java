/*
 * Makes sure the WelleVikController is initialized when this receiver gets a broadcast, then sends
 * a local ACTION_BOOT intent so code inside the app can react after the controller is up.
 */
package com.wellevik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;

public class BootUpBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_BOOT = "com.wellevik.intent.action.ACTION_BOOT";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Logger.d(Tag.GENERAL, "Received boot broadcast event.");

            // Initialization runs only if the controller is not set up yet, so a repeat broadcast
            // keeps the existing state.
            if (!WelleVikController.isInitialized()) {
                WelleVikController.initialize(context);
            }

            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_BOOT));
        } catch (Exception ex) {
            Logger.log(Tag.GENERAL, "Failed starting Push My Apps SDK after boot.", ex);
        }
    }
}
