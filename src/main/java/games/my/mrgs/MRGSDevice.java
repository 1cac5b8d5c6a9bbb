/*
 * Gives device locale facts through one shared instance. Each getter reads the JVM default at call
 * time, so a changed time zone or locale shows on the next call.
 */
package games.my.mrgs;

import java.util.Locale;
import java.util.TimeZone;

public final class MRGSDevice {
    private static final MRGSDevice INSTANCE = new MRGSDevice();

    private MRGSDevice() {
    }

    public static MRGSDevice getInstance() {
        return INSTANCE;
    }

    /**
     * The device's time zone id, e.g. "Europe/Amsterdam".
     */
    public String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * The language of the default locale, e.g. "en".
     */
    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
