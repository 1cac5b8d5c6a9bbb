/*
 * Guesses from static Build fields whether the code runs on an emulator or a test-signed build.
 */
package games.my.mrgs.internal.utils;

import android.os.Build;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    /**
     * True on an emulator or a test device, as its build tells.
     */
    public static boolean isTestDevice() {
        // Any single match is enough; e.g. hardware "ranchu" or a fingerprint starting with
        // "generic" gives true. Build.TAGS is checked for null before it is read.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.FINGERPRINT.contains("robolectric")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || "goldfish".equals(Build.HARDWARE)
                || "ranchu".equals(Build.HARDWARE)
                || Build.TAGS != null && Build.TAGS.contains("test-keys");
    }
}
