/*
 * Stores a push token and its provider in private SharedPreferences, reached through the service's
 * app context, so start must have set that context first.
 */
package games.my.mrgs.notifications.internal

import android.content.Context
import android.content.SharedPreferences
import games.my.mrgs.MRGService

/**
 * Keeps a push token across restarts until the SDK can send it.
 */
internal object NotificationTokenStore {
    private const val PREFERENCES = "games.my.mrgs.notifications.token"
    private const val KEY_PROVIDER = "provider"
    private const val KEY_TOKEN = "token"

    private val preferences: SharedPreferences
        get() = MRGService.getAppContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    fun savePushToken(tokenInfo: PushTokenInfo) {
        // apply writes to disk in the background, while reads from these preferences see the new
        // values at once.
        preferences.edit()
            .putString(KEY_PROVIDER, tokenInfo.provider)
            .putString(KEY_TOKEN, tokenInfo.token)
            .apply()
    }

    fun getPushToken(): PushTokenInfo? {
        // Both entries must be present; if either is missing the result is null.
        val provider = preferences.getString(KEY_PROVIDER, null) ?: return null
        val token = preferences.getString(KEY_TOKEN, null) ?: return null
        return PushTokenInfo(provider, token)
    }

    fun clearPushToken() {
        // clear empties this whole preferences file, which holds only these two keys.
        preferences.edit().clear().apply()
    }
}
