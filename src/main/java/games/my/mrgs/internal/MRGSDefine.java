/*
 * Every caller of show_encript_string must handle a null result, whatever string it passes in.
 */
package games.my.mrgs.internal;

/**
 * The SDK keeps its server key hidden from a reader. This build holds no key and decodes none:
 * show_encript_string always gives null, so what needs the key stops there.
 */
public final class MRGSDefine {
    public static final String SERVER_ENCRYPT = "";

    private MRGSDefine() {
    }

    public static String show_encript_string(String encrypted) {
        return null;
    }
}
