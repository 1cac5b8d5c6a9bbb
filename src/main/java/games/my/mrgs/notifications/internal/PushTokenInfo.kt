package games.my.mrgs.notifications.internal

import androidx.annotation.RestrictTo

/**
 * A push token and the service that issued it, e.g. "google".
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
data class PushTokenInfo(val provider: String, val token: String)
