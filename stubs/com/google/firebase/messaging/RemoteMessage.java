// Stand-in for com.google.firebase.messaging.RemoteMessage of the Firebase SDK.
package com.google.firebase.messaging;

import java.util.Map;

/**
 * A message FCM delivers to the app.
 */
public class RemoteMessage {

    private final Map<String, String> mData;

    /**
     * Test hook, FCM's part: a message carrying data, to hand to
     * FirebaseMessagingService.onMessageReceived.
     */
    public RemoteMessage(Map<String, String> data) {
        mData = data;
    }

    public Map<String, String> getData() {
        return mData;
    }
}
