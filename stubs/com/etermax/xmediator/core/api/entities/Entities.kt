/*
 * Stand-in for XMediator's entities (see XMediatorAds.kt): plain values made by the host's side.
 */
package com.etermax.xmediator.core.api.entities

class ImpressionData(
    val id: String,
    val placementId: String,
    val ecpm: Double,
    val revenue: Double,
    val adNetwork: String,
    val mediation: String,
    val subNetworkName: String? = null,
    val creativeId: String? = null,
    val adSpace: String? = null
)

class InstanceInformation(val id: String, val name: String, val classname: String, val ecpm: Double)

sealed class InstanceResult {
    class Success(
        val adNetwork: String,
        val mediation: String,
        val ecpm: Double,
        val latencyInMillis: Long,
        val information: InstanceInformation
    ) : InstanceResult()

    class Failure(val adNetwork: String, val message: String) : InstanceResult()
}

class LoadResult(
    val instances: List<InstanceResult>,
    val waterfallId: String,
    val lifecycleId: String,
    val extras: Map<String, Any?> = emptyMap()
) {
    /** The first successful instance, or null when none loaded. */
    fun successResultOrNull(): InstanceResult.Success? = instances.firstOrNull { it is InstanceResult.Success } as InstanceResult.Success?
}
