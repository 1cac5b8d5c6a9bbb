/*
 * Tests the push flow after a full service start. New tokens are sent while an activity is in
 * front and stored otherwise. runService sends the Firebase token, or falls back to the stored
 * one. Remote messages are shown and tracked, or reported when they fail. Requests are read from
 * the transfer manager's sending buffer, which is drained in setup and after each step.
 */
package games.my.mrgs.notifications.internal

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import games.my.mrgs.MRGSMap
import games.my.mrgs.MRGServiceParams
import games.my.mrgs.internal.CoreDispatcher
import games.my.mrgs.internal.MRGSTransferManager
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.internal.utils.ThreadUtils
import games.my.mrgs.internal.utils.getDiagnosticInfo
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationHandlerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val diagnostic = NotificationDiagnosticInfo::class.java

    @Before
    fun start() {
        MRGServiceImpl.start(context, MRGServiceParams())
        // Draining the buffer drops whatever start queued, so each test sees only its own
        // requests.
        MRGSTransferManager.takeSendingBuffer()
    }

    /** The requests queued once the background work given so far is done. */
    private fun queued(): List<MRGSMap> {
        val done = CountDownLatch(1)
        ThreadUtils.invokeInBackground { done.countDown() }
        // Waiting at most 5 s turns a stuck background thread into a failure instead of a hang.
        assertTrue(done.await(5, TimeUnit.SECONDS))
        // takeSendingBuffer empties the buffer, so each call returns only the requests queued
        // since the last one.
        return MRGSTransferManager.takeSendingBuffer()
    }

    private fun deviceToken(request: MRGSMap): Any? {
        assertEquals(MRGSMap("action", "deviceToken"), request["GET"])
        return (request["POST"] as MRGSMap)["deviceToken"]
    }

    @Test
    fun newTokenIsSentWhileAppIsInFrontElseStored() {
        // A resumed activity makes the app count as active, and that decides whether a token is
        // sent or stored.
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        NotificationHandler.onNewToken(context, PushTokenInfo("google", "token-1"), diagnostic)

        assertEquals("token-1", CoreDispatcher.getFirebasePushToken())
        val post = queued().single()["POST"] as MRGSMap
        assertEquals(
            MRGSMap("deviceToken", "token-1").apply {
                put("timeZone", TimeZone.getDefault().id)
                // The POST also carries the default time zone id, the testDevice flag and the
                // default language.
                put("testDevice", true)
                put("language", Locale.getDefault().language)
            },
            post
        )
        assertTrue(getDiagnosticInfo<NotificationDiagnosticInfo>().isPushTokenSentToServer)

        // An empty token is still sent, yet the stored Firebase token stays "token-1".
        NotificationHandler.onNewToken(context, PushTokenInfo("google", ""), diagnostic)
        assertEquals("", deviceToken(queued().single()))
        assertEquals("token-1", CoreDispatcher.getFirebasePushToken())

        activity.pause().stop()
        // With the app in the background, nothing is queued and the token goes to
        // NotificationTokenStore.
        NotificationHandler.onNewToken(context, PushTokenInfo("google", "token-2"), diagnostic)
        assertEquals(emptyList<MRGSMap>(), queued())
        assertEquals(PushTokenInfo("google", "token-2"), NotificationTokenStore.getPushToken())
    }

    @Test
    fun runServiceSendsServiceTokenElseStoredOne() {
        NotificationTokenStore.savePushToken(PushTokenInfo("google", "stored"))
        // Without an initialized FirebaseApp, the stored token is sent and becomes the Firebase
        // token, and the store is cleared.
        NotificationHandler.runService(diagnostic)
        assertEquals("stored", deviceToken(queued().single()))
        assertEquals("stored", CoreDispatcher.getFirebasePushToken())
        assertNull(NotificationTokenStore.getPushToken())

        FirebaseApp.initializeApp(context)
        NotificationTokenStore.savePushToken(PushTokenInfo("google", "stored"))
        // Once FirebaseApp is initialized, the service's token is sent in place of the stored one,
        // and the store is still cleared.
        NotificationHandler.runService(diagnostic)
        var serviceToken: String? = null
        FirebaseMessaging.getInstance().token.addOnSuccessListener { serviceToken = it }
        assertEquals(serviceToken, deviceToken(queued().single()))
        assertEquals(serviceToken, CoreDispatcher.getFirebasePushToken())
        assertNull(NotificationTokenStore.getPushToken())
    }

    @Test
    fun remoteMessageIsShownAndTrackedOrReported() {
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        // The numeric id "7" becomes notification id 7 and is kept as pending in the tracker's
        // preferences.
        NotificationHandler.onRemoteMessageReceived(context, mapOf("id" to "7", "title" to "Hi", "message" to "News"))
        assertEquals("Hi", notifications.getNotification(7).extras.getString("android.title"))
        val pending = context.getSharedPreferences("games.my.mrgs.notifications.tracker", Context.MODE_PRIVATE)
        assertEquals(setOf("7"), pending.getStringSet("pending", null))

        NotificationHandler.onRemoteMessageReceived(context, mapOf("campaign" to "silent"))
        // A message with no id or title shows nothing, so the count stays at one.
        assertEquals(1, notifications.size())

        NotificationHandler.onRemoteMessageReceived(context, mapOf("id" to "seven", "title" to "Hi"))
        assertEquals(1, notifications.size())
        // An id that isn't a number shows nothing. The report is read without waiting on
        // background work, so it is expected to be queued by the time the call returns.
        val report = MRGSTransferManager.takeSendingBuffer().single()
        assertEquals(MRGSMap("action", "notificationShowError"), report["GET"])
        val data = JSONObject((report["POST"] as MRGSMap)["data"] as String)
        // The report's data JSON holds notificationType 3 and the message's title.
        assertEquals(3, data.getInt("notificationType"))
        assertEquals("Hi", data.getString("title"))
    }
}
