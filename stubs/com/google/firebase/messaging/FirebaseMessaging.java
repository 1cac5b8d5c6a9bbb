package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * Stand-in for Firebase Messaging, which isn't served as a plain jar and needs Google's servers:
 * it issues a random token once, after FirebaseApp.initializeApp.
 */
public final class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private final String token = UUID.randomUUID().toString();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (!FirebaseApp.isInitialized()) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /**
     * Completes at once with a random local token, while Firebase gets its token from its servers.
     */
    public Task<String> getToken() {
        return Task.forResult(token);
    }
}
