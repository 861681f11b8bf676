// Stand-in for com.google.firebase.iid.FirebaseInstanceId of the Firebase SDK and the FCM servers.
package com.google.firebase.iid;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * Hands out the FCM token of this app install, kept in the SharedPreferences of the context
 * FirebaseApp was initialized with. The token is the install's random id plus a random part that
 * only changes when FCM issues a new token.
 */
public class FirebaseInstanceId {

    private static final String PREFERENCES = "com.google.android.gms.appid";
    private static final String KEY_ID = "id";
    private static final String KEY_TOKEN = "token";

    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();

    private FirebaseInstanceId() {}

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        String token = getPreferences().getString(KEY_TOKEN, null);
        if (token == null)
            token = issueNewToken();

        return Tasks.forResult(new InstanceIdResult(token));
    }

    /**
     * Test hook, FCM's part: issues a new token for this install and returns it, for the caller to
     * hand to FirebaseMessagingService.onNewToken as FCM would.
     */
    public synchronized String issueNewToken() {
        SharedPreferences preferences = getPreferences();

        String id = preferences.getString(KEY_ID, null);
        if (id == null)
            id = UUID.randomUUID().toString();

        String token = id + ":" + UUID.randomUUID();
        preferences.edit().putString(KEY_ID, id).putString(KEY_TOKEN, token).commit();

        return token;
    }

    private SharedPreferences getPreferences() {
        return FirebaseApp.getInstance().getApplicationContext()
                          .getSharedPreferences(PREFERENCES, 0);
    }
}
