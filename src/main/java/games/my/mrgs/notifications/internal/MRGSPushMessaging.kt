/*
 * Turns Firebase Messaging's token task into a callback API through one shared instance; the
 * callback gets either the token or null, never an exception.
 */
package games.my.mrgs.notifications.internal

import com.google.firebase.messaging.FirebaseMessaging
import games.my.mrgs.MRGSLog

/**
 * Asks Firebase Messaging for the device's push token.
 */
internal class MRGSPushMessaging private constructor() {

    /**
     * Gives the token with the provider "google", or null when Firebase couldn't give one.
     */
    fun getToken(callback: (PushTokenInfo?) -> Unit) {
        // Both success and failure call back later, from the task's listeners.
        try {
            FirebaseMessaging.getInstance().token
                .addOnSuccessListener { token -> callback(PushTokenInfo("google", token)) }
                .addOnFailureListener { e ->
                    MRGSLog.error("MRGSPushMessaging couldn't get push token, cause: ", e)
                    callback(null)
                }
        } catch (e: IllegalStateException) {
            MRGSLog.error("MRGSPushMessaging couldn't reach Firebase Messaging, cause: ", e)
            callback(null)
        }
    }

    companion object {
        private val instance = MRGSPushMessaging()

        @JvmStatic
        fun getInstance(): MRGSPushMessaging = instance
    }
}
