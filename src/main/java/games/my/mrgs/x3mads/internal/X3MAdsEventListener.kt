/*
 * Forwards XMediator ad events to the MRGS tracker. Constructing an instance registers rewarded
 * and interstitial listeners that call back into it. Impressions become USD ad-revenue events, and
 * each successful waterfall instance of a load becomes an mrgs_ad_loaded_revenue_event carrying
 * its eCPM. Both paths name the mediation through resolveMediationName, set a diagnostic flag once
 * tracking returns and log errors rather than rethrow them.
 */
package games.my.mrgs.x3mads.internal

import com.etermax.xmediator.core.api.entities.ImpressionData
import com.etermax.xmediator.core.api.entities.InstanceResult
import com.etermax.xmediator.core.api.entities.LoadResult
import com.x3mads.android.xmediator.core.api.XMediatorAds
import games.my.mrgs.MRGSLog
import games.my.mrgs.internal.config.MRGSRemoteConfig
import games.my.mrgs.internal.utils.getDiagnosticInfo
import games.my.mrgs.tracker.Tracker

class X3MAdsEventListener {
    /**
     * Local fallback mediation names, used only when remote config gives no non-empty mapping.
     */
    private val networkNameMap = mapOf(
        "AppLovin Max" to "ApplovinMax",
        "Unity LevelPlay" to "IronSource",
    )

    init
    {
        XMediatorAds.rewarded.addListener(RewardedAdListener(this))
        XMediatorAds.interstitial.addListener(InterstitialAdListener(this))
    }

    fun onImpressionReceived(adType: String, data: ImpressionData)
    {
        try
        {
            val source = data.adNetwork
            val medium = resolveMediationName(data.mediation)

            Tracker.getInstance().trackAdRevenue(
                source,
                medium,
                "USD",
                data.revenue,
                AdEventMapper.buildImpressionParams(adType, data)
                    )
            // Set only after trackAdRevenue returns without throwing.
            getDiagnosticInfo<X3MAdsDiagnosticInfo>().impressionTracked = true
        }
        catch (e: Throwable)
        {
            MRGSLog.error("MRGSX3MAds#onImpressionReceived failed, cause: ", e)
        }
    }

    fun onAdLoad(placementId: String, loadResult: LoadResult)
    {
        // Loads without an overall success result track nothing and leave the diagnostic flag
        // untouched.
        if (loadResult.successResultOrNull() == null)
        {
            return
        }
        try
        {
            // Failed instances are dropped and each successful one yields its own event, so a
            // waterfall with three successful instances sends three events.
            loadResult.instances.mapNotNull { instance -> if (instance is InstanceResult.Success) instance else null }
                .forEach {
                    val source = it.adNetwork
                    val medium = resolveMediationName(it.mediation)

                    Tracker.getInstance().trackAdEvent(
                        "mrgs_ad_loaded_revenue_event",
                        source,
                        medium,
                        "USD",
                        it.ecpm,
                        AdEventMapper.buildLoadEventParams(
                            success = it,
                            placementId = placementId,
                            waterfallId = loadResult.waterfallId,
                            lifecycleId = loadResult.lifecycleId,
                            extras = loadResult.extras
                        )
                    )
                }
            getDiagnosticInfo<X3MAdsDiagnosticInfo>().adLoadTracked = true
        }
        catch (e: Throwable)
        {
            MRGSLog.error("MRGSX3MAds#onAdLoad failed, cause: ", e)
        }
    }

    /**
     * Resolution order is remote mediationMapping, then networkNameMap, then the input itself.
     * Example: "AppLovin Max" with no remote entry returns "ApplovinMax", while an unmapped "Foo"
     * returns "Foo".
     */
    private fun resolveMediationName(mediation: String): String
    {
        val remoteName = MRGSRemoteConfig.getInstance().latestConfig?.x3MAdsConfig?.mediationMapping?.optString(mediation)
        // optString gives an empty string for an absent key, which this check treats the same as a
        // missing config.
        if (!remoteName.isNullOrEmpty())
        {
            return remoteName
        }
        val localName = networkNameMap[mediation]
        return if (localName.isNullOrEmpty()) mediation else localName
    }
}
