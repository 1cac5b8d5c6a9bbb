package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's app, which isn't served as a plain jar: the host app initializes it
 * before Firebase Messaging can be used.
 */
public final class FirebaseApp {
    private static volatile boolean initialized;

    private FirebaseApp() {
    }

    /**
     * Returns nothing and ignores the context in this stub, while Firebase reads the app's options
     * through it and returns the FirebaseApp.
     */
    public static void initializeApp(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
