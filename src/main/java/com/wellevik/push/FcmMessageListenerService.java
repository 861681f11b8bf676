package com.wellevik.push;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.wellevik.WelleVikController;
import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;

import java.util.HashMap;

/**
 * Hands FCM messages and token refreshes to PushNotificationManagerImpl through local broadcasts.
 */
public class FcmMessageListenerService extends FirebaseMessagingService {

    private static final Tag TAG = Tag.PUSH;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (!acquireController()) {
            Logger.w(TAG, "Ignoring FCM message as the SDK is not initialized.");
            return;
        }

        // LocalFcmMessageReceiver accepts only a HashMap under this key.
        Intent intent = new Intent("com.wellevik.push.intent.PUSH_RECEIVED");
        intent.putExtra("EXTRAS_FCM_BUNDLE", new HashMap<>(remoteMessage.getData()));
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public void onNewToken(String token) {
        if (!acquireController()) {
            Logger.w(TAG, "Ignoring FCM token refresh as the SDK is not initialized.");
            return;
        }

        // The token itself is not passed on: the refresh only invalidates the stored one, and the
        // SYNC_GCM_TOKEN job fetches the new one.
        Intent intent = new Intent("com.wellevik.push.intent.TOKEN_REFRESH");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * FCM can start this service in a process where the app has not initialized the SDK, so it is
     * initialized from the stored credentials. Returns false when there are none.
     */
    private boolean acquireController() {
        if (!WelleVikController.isInitialized()) {
            WelleVikController.initialize(getApplicationContext());
        }

        return WelleVikController.isInitialized();
    }
}
