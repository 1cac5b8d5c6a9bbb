/*
 * Keeps the latest Firebase push token in a volatile static, so a token one module writes is
 * visible to core readers on other threads; it is null until first dispatched.
 */
package games.my.mrgs.internal;

/**
 * Hands values from the modules to the core.
 */
public final class CoreDispatcher {
    private static volatile String firebasePushToken;

    private CoreDispatcher() {
    }

    public static void dispatchFirebasePushToken(String token) {
        firebasePushToken = token;
    }

    public static String getFirebasePushToken() {
        return firebasePushToken;
    }
}
