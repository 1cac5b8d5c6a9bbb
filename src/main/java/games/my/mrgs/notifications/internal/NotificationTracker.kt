/*
 * Records what happens to remote notifications. The id of each shown notification is added to a
 * set in private preferences. A notification that fails to show is queued as a request in the
 * transfer manager's sending buffer. The two calls share no state and can run in any order.
 */
package games.my.mrgs.notifications.internal

import android.content.Context
import games.my.mrgs.MRGSMap
import games.my.mrgs.internal.MRGSTransferManager
import org.json.JSONObject

/**
 * Tracks what happens to remote notifications.
 */
internal object NotificationTracker {
    private const val PREFERENCES = "games.my.mrgs.notifications.tracker"
    private const val KEY_PENDING = "pending"

    /**
     * Keeps the id of a notification that is shown and not yet opened.
     */
    fun trackPending(context: Context, notificationId: Int) {
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        // A new set is built with + rather than added to the one returned, since Android forbids
        // changing a set from getStringSet; a repeated id stays a single entry.
        val pending = preferences.getStringSet(KEY_PENDING, emptySet())!! + notificationId.toString()
        preferences.edit().putStringSet(KEY_PENDING, pending).apply()
    }

    /**
     * Reports a notification that couldn't be shown to the SDK's server.
     */
    fun trackRemoteNotificationShowError(context: Context, json: JSONObject) {
        val request = MRGSMap("GET", MRGSMap("action", "notificationShowError"))
        request["POST"] = MRGSMap("data", json.toString())
        MRGSTransferManager.addToSendingBuffer(request)
    }
}
