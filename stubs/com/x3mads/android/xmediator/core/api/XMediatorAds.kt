/*
 * Stand-in for XMediator, an ad mediation SDK that isn't served as a plain jar. It shows no ads:
 * it keeps the listeners of each ad type and hands on to them the loads and impressions that the
 * host's side delivers.
 */
package com.x3mads.android.xmediator.core.api

import com.etermax.xmediator.core.api.entities.ImpressionData
import com.etermax.xmediator.core.api.entities.LoadResult
import java.util.concurrent.CopyOnWriteArrayList

object XMediatorAds {
    val rewarded = Ads<RewardedAdsListener>()
    val interstitial = Ads<InterstitialAdsListener>()
}

class Ads<L : AdsListener> internal constructor() {
    val listeners = CopyOnWriteArrayList<L>()

    fun addListener(listener: L) {
        listeners += listener
    }

    /** The host's side: an ad of this type was loaded. */
    fun deliverLoad(placementId: String, loadResult: LoadResult) {
        listeners.forEach { it.onLoaded(placementId, loadResult) }
    }

    /** The host's side: an ad of this type was shown. */
    fun deliverImpression(placementId: String, impressionData: ImpressionData) {
        listeners.forEach { it.onImpression(placementId, impressionData) }
    }
}

interface AdsListener {
    fun onLoaded(placementId: String, loadResult: LoadResult) {}

    fun onImpression(placementId: String, impressionData: ImpressionData) {}
}

interface RewardedAdsListener : AdsListener

interface InterstitialAdsListener : AdsListener
