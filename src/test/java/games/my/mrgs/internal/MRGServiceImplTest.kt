/*
 * Starts the service and checks three things: it reports itself initialized, it follows the app
 * between foreground and background through the activity lifecycle, and it adds one rewarded and
 * one interstitial listener to the ad mediator.
 */
package games.my.mrgs.internal

import android.app.Activity
import com.x3mads.android.xmediator.core.api.XMediatorAds
import games.my.mrgs.MRGService
import games.my.mrgs.MRGServiceParams
import games.my.mrgs.x3mads.internal.InterstitialAdListener
import games.my.mrgs.x3mads.internal.RewardedAdListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MRGServiceImplTest {

    @Test
    fun startInitializesTracksTheAppAndStartsTheX3MAdsModule() {
        // Listener counts are taken before start, so the checks count exactly the listeners this
        // start adds.
        val rewarded = XMediatorAds.rewarded.listeners.size
        val interstitial = XMediatorAds.interstitial.listeners.size

        MRGServiceImpl.start(RuntimeEnvironment.getApplication(), MRGServiceParams())

        val service = MRGService.getInstance()
        assertTrue(service.isInitialized)
        // No activity has resumed yet, so the app is not active; setup resumes one, and pause then
        // stop clears the flag again.
        assertFalse(service.isAppActive)
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        assertTrue(service.isAppActive)
        activity.pause().stop()
        assertFalse(service.isAppActive)

        assertEquals(rewarded + 1, XMediatorAds.rewarded.listeners.size)
        assertTrue(XMediatorAds.rewarded.listeners.last() is RewardedAdListener)
        assertEquals(interstitial + 1, XMediatorAds.interstitial.listeners.size)
        assertTrue(XMediatorAds.interstitial.listeners.last() is InterstitialAdListener)
    }
}
