/*
 * Sends the SDK's debug and error messages to Android's Log under a fixed tag; the error form also
 * logs the throwable.
 */
package games.my.mrgs;

import android.util.Log;

/**
 * The SDK's log, written under one tag.
 */
public final class MRGSLog {
    private static final String TAG = "MRGService";

    private MRGSLog() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message, Throwable cause) {
        Log.e(TAG, message, cause);
    }
}
