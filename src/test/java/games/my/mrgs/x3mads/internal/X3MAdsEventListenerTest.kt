/*
 * Checks that impressions and loads handed to the XMediator stub come out as MRGS tracking
 * requests in MRGSTransferManager's sending buffer, with the fields and values each test expects.
 * Every test starts the SDK and drains that buffer first. It then delivers events and reads them
 * back through tracked(), which also checks that all registered listeners tracked the same events.
 * The remote config set in a test decides how mediation names map to the medium, and it is cleared
 * after each test.
 */
package games.my.mrgs.x3mads.internal

import com.etermax.xmediator.core.api.entities.ImpressionData
import com.etermax.xmediator.core.api.entities.InstanceInformation
import com.etermax.xmediator.core.api.entities.InstanceResult
import com.etermax.xmediator.core.api.entities.LoadResult
import com.x3mads.android.xmediator.core.api.XMediatorAds
import games.my.mrgs.MRGSMap
import games.my.mrgs.MRGServiceParams
import games.my.mrgs.internal.MRGSTransferManager
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.internal.config.Config
import games.my.mrgs.internal.config.MRGSRemoteConfig
import games.my.mrgs.internal.config.X3MAdsConfig
import games.my.mrgs.internal.utils.getDiagnosticInfo
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Every start of the SDK in this process registered a listener, so each delivery is tracked once
 * per registered listener.
 */
@RunWith(RobolectricTestRunner::class)
class X3MAdsEventListenerTest {

    @Before
    fun start() {
        MRGServiceImpl.start(RuntimeEnvironment.getApplication(), MRGServiceParams())
        // Drains whatever the start queued, so tracked() later reads only the requests made by
        // this test's own deliveries.
        MRGSTransferManager.takeSendingBuffer()
    }

    /**
     * Clears the remote config a test set, so its mediation mapping cannot reach the next test.
     */
    @After
    fun clearConfig() = MRGSRemoteConfig.getInstance().setLatestConfig(null)

    /** The events tracked by one listener. */
    private fun tracked(): List<MRGSMap> {
        val requests = MRGSTransferManager.takeSendingBuffer()
        // Each listener tracks every delivery, so the buffer holds as many equal copies as there
        // are listeners. With 3 listeners and 2 events it has 6 requests, the first 2 are one
        // copy, and the assert rebuilds 3 copies to compare. The rewarded count is used for
        // interstitial deliveries too, so the check holds only if both types have as many
        // listeners.
        val listeners = XMediatorAds.rewarded.listeners.size
        val once = requests.take(requests.size / listeners)
        assertEquals(List(listeners) { once }.flatten(), requests)
        return once
    }

    /**
     * Only the mediation name varies, and subNetworkName and adSpace stay null, which the expected
     * params show as empty strings.
     */
    private fun impression(mediation: String) = ImpressionData("imp-1", "main", 2.5, 0.0025, "Meta", mediation, creativeId = "c-9")

    @Test
    fun impressionTracksRevenueWithResolvedMediation() {
        // Only Unity LevelPlay gets a remote mapping, and the later cases show what happens to
        // names the config lacks.
        MRGSRemoteConfig.getInstance().latestConfig = Config(X3MAdsConfig(JSONObject().put("Unity LevelPlay", "LevelPlayRemote")))

        XMediatorAds.rewarded.deliverImpression("main", impression("Unity LevelPlay"))
        val revenue = tracked().single()
        assertEquals(MRGSMap("action", "adRevenue"), revenue["GET"])
        val post = revenue["POST"] as MRGSMap
        // The value is the revenue 0.0025, not the ecpm 2.5, and the medium is the remapped name
        // while params keep the raw mediation.
        assertEquals(listOf("Meta", "LevelPlayRemote", "USD", 0.0025), listOf(post["source"], post["medium"], post["currency"], post["value"]))
        assertEquals(
            mapOf(
                "id" to "imp-1", "ad_type" to "rewarded", "placement" to "main", "ecpm_payload" to "2.5", "revenue" to "0.0025",
                "network_name" to "Meta", "mediation" to "Unity LevelPlay", "sub_network_name" to "", "creative_id" to "c-9", "ad_space" to ""
            ),
            post["params"]
        )
        assertTrue(getDiagnosticInfo<X3MAdsDiagnosticInfo>().impressionTracked)

        // AppLovin Max has no remote entry yet still becomes ApplovinMax, and Custom below, known
        // to neither, passes through unchanged.
        XMediatorAds.interstitial.deliverImpression("main", impression("AppLovin Max"))
        val local = (tracked().single()["POST"] as MRGSMap)
        assertEquals("ApplovinMax", local["medium"])
        assertEquals("interstitial", (local["params"] as Map<*, *>)["ad_type"])

        XMediatorAds.rewarded.deliverImpression("main", impression("Custom"))
        assertEquals("Custom", (tracked().single()["POST"] as MRGSMap)["medium"])
    }

    @Test
    fun loadTracksEachSuccessfulInstance() {
        val information = InstanceInformation("i-1", "Meta bidding", "MetaAdapter", 3.0)
        // Of the three instances only the two successes are tracked, in order, and here the value
        // is each ecpm, 3.0 and 1.5, not a revenue.
        val load = LoadResult(
            listOf(
                InstanceResult.Success("Meta", "AppLovin Max", 3.0, 120, information),
                InstanceResult.Failure("Vungle", "no fill"),
                InstanceResult.Success("Pangle", "Pangle", 1.5, 300, information)
            ),
            "waterfall-1", "lifecycle-1", mapOf("country" to "NL")
        )

        XMediatorAds.interstitial.deliverLoad("main", load)
        val events = tracked().map { it["POST"] as MRGSMap }
        assertEquals(listOf("Meta", "Pangle"), events.map { it["source"] })
        assertEquals(listOf("ApplovinMax", "Pangle"), events.map { it["medium"] })
        assertEquals(listOf(3.0, 1.5), events.map { it["value"] })
        // Numbers become strings and extras and information become JSON text, where information's
        // ecpm 3.0 appears as 3 while ecpm_payload keeps 3.0.
        assertEquals(
            mapOf(
                "placement" to "main", "waterfall_id" to "waterfall-1", "lifecycle_id" to "lifecycle-1", "latency" to "120",
                "network_name" to "Meta", "mediation" to "AppLovin Max", "ecpm_payload" to "3.0", "extras" to "{\"country\":\"NL\"}",
                "information" to "{\"id\":\"i-1\",\"name\":\"Meta bidding\",\"classname\":\"MetaAdapter\",\"ecpm\":3}"
            ),
            events[0]["params"]
        )
        assertTrue(events.all { it["name"] == "mrgs_ad_loaded_revenue_event" })
        assertTrue(getDiagnosticInfo<X3MAdsDiagnosticInfo>().adLoadTracked)

        // A load with only failures tracks nothing in any listener, so the whole buffer stays
        // empty.
        XMediatorAds.rewarded.deliverLoad("main", LoadResult(listOf(InstanceResult.Failure("Vungle", "no fill")), "w", "l"))
        assertEquals(emptyList<MRGSMap>(), MRGSTransferManager.takeSendingBuffer())
    }
}
