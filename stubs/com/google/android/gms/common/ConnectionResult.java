// Stand-in for com.google.android.gms.common.ConnectionResult of Google Play services.
package com.google.android.gms.common;

/**
 * Google Play services status codes.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {}
}
