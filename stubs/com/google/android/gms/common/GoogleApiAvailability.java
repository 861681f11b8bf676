// Stand-in for com.google.android.gms.common.GoogleApiAvailability of Google Play services.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Reports on Google Play services, which the stand-in device has.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

    private GoogleApiAvailability() {}

    public static GoogleApiAvailability getInstance() {
        return sInstance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * True for the codes the user can fix from the Play Store: SERVICE_MISSING (1),
     * SERVICE_VERSION_UPDATE_REQUIRED (2), SERVICE_DISABLED (3) and SERVICE_INVALID (9).
     */
    public boolean isUserResolvableError(int errorCode) {
        return errorCode == 1 || errorCode == 2 || errorCode == 3 || errorCode == 9;
    }

    /**
     * A dialog whose button opens Google Play services in the Play Store for a result with
     * requestCode, or null when the error cannot be resolved by the user.
     */
    public Dialog getErrorDialog(final Activity activity, int errorCode, final int requestCode) {
        if (!isUserResolvableError(errorCode))
            return null;

        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are unavailable [Error=" + errorCode + "].")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.google.android.gms"));
                        activity.startActivityForResult(intent, requestCode);
                    }
                })
                .create();
    }
}
