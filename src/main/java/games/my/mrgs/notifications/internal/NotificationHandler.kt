/*
 * Routes push tokens and remote messages for the notifications module. A token reaching onNewToken
 * is sent at once when the service is initialized and the app is active; otherwise it is parked in
 * NotificationTokenStore. runService later asks MRGSPushMessaging for a token, falls back to the
 * parked one, clears the store and sends. Sending flags the diagnostic object and queues a
 * deviceToken request, and both send paths lock on the MRGSPushNotificationHandler class so
 * registrations never interleave.
 */
package games.my.mrgs.notifications.internal

import android.content.Context
import android.util.Log
import androidx.annotation.RestrictTo
import games.my.mrgs.MRGSDevice
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSMap
import games.my.mrgs.MRGService
import games.my.mrgs.internal.CoreDispatcher
import games.my.mrgs.internal.MRGSTransferManager
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.internal.integration.MRGSIntegrationCheck
import games.my.mrgs.internal.utils.DeviceUtils
import games.my.mrgs.internal.utils.ThreadUtils
import games.my.mrgs.notifications.MRGSPushNotificationHandler
import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object NotificationHandler {

    private val TAG = "[${MRGSPushNotificationHandler::class.java.simpleName}] "

    @JvmStatic
    fun runService(clazz: Class<out NotificationDiagnosticInfo>) {
        // The outer catch only covers failures in starting getToken; the callback body has its own
        // catch around the send.
        ThreadUtils.invokeInBackground {
            try {
                MRGSLog.d("${TAG}#runService")
                MRGSPushMessaging.getInstance().getToken { pushToken ->
                    synchronized(MRGSPushNotificationHandler::class.java) {
                        MRGSLog.d("${TAG}#runService, received push token from service: $pushToken")
                        // Fall back to the token stored while the service was inactive
                        val token: PushTokenInfo? = if (pushToken != null) {
                            pushToken
                        } else {
                            val tokenFromStore = NotificationTokenStore.getPushToken()
                            MRGSLog.d("${TAG}#runService, received push token from storage: $tokenFromStore")
                            tokenFromStore
                        }
                        // The store is cleared whether or not a token was found, so a parked token
                        // is consumed at most once by this path.
                        NotificationTokenStore.clearPushToken()
                        if (token != null) {
                            try {
                                // Only a "google" provider token is also handed to CoreDispatcher,
                                // but a token from any provider is sent to the server.
                                if (token.provider == "google") {
                                    CoreDispatcher.dispatchFirebasePushToken(token.token)
                                }
                                sendRegistrationToServer(token.token, clazz)
                            } catch (e: Throwable) {
                                MRGSLog.d("$TAG#runService couldn't send push token to server, cause: $e")
                            }
                        } else {
                            MRGSLog.d("${TAG}#runService failed, cause: couldn't retrieve push token")
                        }
                    }
                }
            } catch (e: Throwable) {
                MRGSLog.d("${TAG}#runService, failed: cause: couldn't get token from service: $e")
            }
        }
    }

    fun onNewToken(context: Context, pushToken: PushTokenInfo, clazz: Class<out NotificationDiagnosticInfo>) {
        MRGSLog.d("$TAG#onNewToken: $pushToken")
        // Installs the given context when none is set yet, so the MRGService calls below have one.
        if (MRGService.getAppContext() == null) {
            MRGServiceImpl.setAppContext(context)
        }
        val service = MRGService.getInstance()
        // Example: initialized but the app is in the background means the token goes to the store
        // and waits for runService.
        if (service.isInitialized && service.isAppActive) {
            // An empty google token skips the dispatcher but is still sent to the server below.
            if (pushToken.provider == "google" && pushToken.token.isNotEmpty()) {
                CoreDispatcher.dispatchFirebasePushToken(pushToken.token)
            }
            ThreadUtils.invokeInBackground {
                try {
                    synchronized(MRGSPushNotificationHandler::class.java) {
                        sendRegistrationToServer(pushToken.token, clazz)
                    }
                } catch (e: Exception) {
                    MRGSLog.error("$TAG couldn't send push token to server, cause: ", e)
                }
            }
        } else {
            MRGSLog.d("$TAG token has been stored: $pushToken")
            NotificationTokenStore.savePushToken(pushToken)
        }
    }

    private fun sendRegistrationToServer(token: String, clazz: Class<out NotificationDiagnosticInfo>) {
        // Flags the caller-chosen diagnostic class that a send happened, before the request is
        // built.
        val info = MRGSIntegrationCheck.getDiagnosticInfo(clazz)
        info.sendPushTokenToServer()

        val params = MRGSMap()
        // The GET part selects the deviceToken action; the POST part carries the token plus time
        // zone, test-device flag and language.
        params["GET"] = MRGSMap("action", "deviceToken")

        params["POST"] = MRGSMap().apply {
            put("deviceToken", token)
            put("timeZone", MRGSDevice.getInstance().timeZone)
            put("testDevice", DeviceUtils.isTestDevice())
            put("language", MRGSDevice.getInstance().language)
        }
        // Hands the request to MRGSTransferManager's sending buffer; no result is checked here.
        MRGSTransferManager.addToSendingBuffer(params)
        MRGSLog.d("$TAG push token has been sent to MRGS server")
    }

    fun onRemoteMessageReceived(context: Context, data: Map<String, String>) {
        try {
            // makeRemote may return null, in which case nothing is tracked or shown; otherwise
            // pending is tracked before show.
            NotificationHelper.makeRemote(context, data)?.also {
                NotificationTracker.trackPending(context, it.notificationId)
                it.show()
            }
        } catch (e: Exception) {
            MRGSLog.error("${TAG}couldn't show remote notification, cause: ", e)
            // On failure the raw payload plus notificationType 3, the message and the stack trace
            // are reported as a show error.
            NotificationTracker.trackRemoteNotificationShowError(context, JSONObject(data).apply {
                put("notificationType", 3)
                put("errorMessage", e.message)
                put("stackTrace", Log.getStackTraceString(e))
            })
        }
    }
}
