// Stand-in for com.google.firebase.FirebaseApp of the Firebase SDK.
package com.google.firebase;

import android.content.Context;

/**
 * The default Firebase app, kept with the application context it was initialized with.
 */
public class FirebaseApp {

    private static FirebaseApp sInstance;

    private final Context mApplicationContext;

    private FirebaseApp(Context applicationContext) {
        mApplicationContext = applicationContext;
    }

    /**
     * Each call takes the given context, so a new application (as under Robolectric) is not served
     * by a stale one.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        sInstance = new FirebaseApp(context.getApplicationContext());
        return sInstance;
    }

    /**
     * @throws IllegalStateException when initializeApp was never called, as in the real SDK
     */
    public static synchronized FirebaseApp getInstance() {
        if (sInstance == null)
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");

        return sInstance;
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }
}
