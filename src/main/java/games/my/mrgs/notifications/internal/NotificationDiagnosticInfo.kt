/*
 * A one-way flag for the integration check: only sendPushTokenToServer can change it, and only to
 * true. volatile makes the change visible across threads.
 */
package games.my.mrgs.notifications.internal

import androidx.annotation.RestrictTo
import games.my.mrgs.internal.integration.DiagnosticInfo

/**
 * Records for the integration check whether a push token went to the SDK's server.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
open class NotificationDiagnosticInfo : DiagnosticInfo {
    @Volatile
    var isPushTokenSentToServer: Boolean = false
        private set

    fun sendPushTokenToServer() {
        isPushTokenSentToServer = true
    }
}
