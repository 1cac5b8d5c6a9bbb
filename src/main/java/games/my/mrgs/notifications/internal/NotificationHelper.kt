/*
 * Turns push data into a RemoteNotification, whose show posts it on a fixed channel of default
 * importance with the app's icon.
 */
package games.my.mrgs.notifications.internal

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

/**
 * Builds notifications from a push message's data: "title" and "message" are shown, and "id",
 * when given, is the notification's id.
 */
internal object NotificationHelper {
    private const val CHANNEL_ID = "mrgs_notifications"

    /**
     * Null when the data has neither a title nor a message; throws when "id" is not a number.
     */
    fun makeRemote(context: Context, data: Map<String, String>): RemoteNotification? {
        val title = data["title"]
        val message = data["message"]
        // Either one is enough; e.g. a title with no message still gives a notification.
        if (title.isNullOrEmpty() && message.isNullOrEmpty()) return null
        // Without an id, the current time in millis modulo Int.MAX_VALUE is used, which always
        // fits a non-negative Int; an id that is not a number throws NumberFormatException.
        val id = data["id"]?.toInt() ?: (System.currentTimeMillis() % Int.MAX_VALUE).toInt()
        return RemoteNotification(context, id, title, message)
    }

    internal class RemoteNotification(
        private val context: Context,
        val notificationId: Int,
        private val title: String?,
        private val message: String?
    ) {
        fun show() {
            val manager = context.getSystemService(NotificationManager::class.java)!!
            // Creating a channel that already exists changes nothing, so show can call this every
            // time.
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT)
            )
            // Notification.Builder with a channel id needs Android 8 (API 26) or later.
            val notification = Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.applicationInfo.icon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .build()
            // Posting with the same id replaces the earlier notification.
            manager.notify(notificationId, notification)
        }
    }
}
