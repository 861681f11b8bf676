// Stand-in for com.google.firebase.iid.InstanceIdResult of the Firebase SDK.
package com.google.firebase.iid;

/**
 * The FCM registration token of this app install.
 */
public class InstanceIdResult {

    private final String mToken;

    InstanceIdResult(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
