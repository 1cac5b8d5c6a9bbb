/*
 * Adapts the ad mediator's rewarded and interstitial callbacks to one X3MAdsEventListener. Loads
 * are passed on with their placement id, and impressions with a fixed ad-type label instead.
 */
package games.my.mrgs.x3mads.internal

import com.etermax.xmediator.core.api.entities.ImpressionData
import com.etermax.xmediator.core.api.entities.LoadResult
import com.x3mads.android.xmediator.core.api.InterstitialAdsListener
import com.x3mads.android.xmediator.core.api.RewardedAdsListener

/**
 * Hands the rewarded ads' loads and impressions to the listener.
 */
internal class RewardedAdListener(private val listener: X3MAdsEventListener) : RewardedAdsListener {

    override fun onLoaded(placementId: String, loadResult: LoadResult) {
        listener.onAdLoad(placementId, loadResult)
    }

    override fun onImpression(placementId: String, impressionData: ImpressionData) {
        // The placement id is dropped here; the listener tells impression sources apart only by
        // the "rewarded" label.
        listener.onImpressionReceived("rewarded", impressionData)
    }
}

/**
 * Hands the interstitial ads' loads and impressions to the listener.
 */
internal class InterstitialAdListener(private val listener: X3MAdsEventListener) : InterstitialAdsListener {

    override fun onLoaded(placementId: String, loadResult: LoadResult) {
        listener.onAdLoad(placementId, loadResult)
    }

    override fun onImpression(placementId: String, impressionData: ImpressionData) {
        // Same shape as the rewarded adapter, but labelled "interstitial".
        listener.onImpressionReceived("interstitial", impressionData)
    }
}
