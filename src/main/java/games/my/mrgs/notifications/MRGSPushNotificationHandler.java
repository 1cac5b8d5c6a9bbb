/*
 * Its private constructor means only the Class object itself is ever used.
 */
package games.my.mrgs.notifications;

/**
 * The SDK's push notifications; its class is the lock that push token work runs under.
 */
public final class MRGSPushNotificationHandler {
    private MRGSPushNotificationHandler() {
    }
}
