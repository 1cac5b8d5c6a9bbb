/*
 * Flattens XMediator load results and impression data into string-keyed parameter maps for
 * tracking. Latency, eCPM and revenue become strings, extras and instance information are
 * serialized to JSON text, and missing optional impression fields become empty strings.
 */
package games.my.mrgs.x3mads.internal

import com.etermax.xmediator.core.api.entities.ImpressionData
import com.etermax.xmediator.core.api.entities.InstanceResult
import org.json.JSONObject

object AdEventMapper {

    /**
     * The extras map is stored as one JSON string, so nested values do not add keys to the
     * returned map.
     */
    fun buildLoadEventParams(
        success: InstanceResult.Success,
        placementId: String,
        waterfallId: String,
        lifecycleId: String,
        extras: Map<String, Any?>
    ): Map<String, Any?> = mapOf(
        "placement" to placementId,
        "waterfall_id" to waterfallId,
        "lifecycle_id" to lifecycleId,
        "latency" to success.latencyInMillis.toString(),
        "network_name" to success.adNetwork,
        "mediation" to success.mediation,
        "ecpm_payload" to success.ecpm.toString(),
        "extras" to JSONObject(extras).toString(),
        "information" to JSONObject().apply {
            // The four information fields are nested as a single JSON string under "information",
            // keeping the map flat rather than adding four keys.
            put("id", success.information.id)
            put("name", success.information.name)
            put("classname", success.information.classname)
            put("ecpm", success.information.ecpm)
        }.toString()
    )

    fun buildImpressionParams(adType: String, data: ImpressionData): Map<String, Any?> = mapOf(
        "id" to data.id,
        "ad_type" to adType,
        "placement" to data.placementId,
        "ecpm_payload" to data.ecpm.toString(),
        "revenue" to data.revenue.toString(),
        "network_name" to data.adNetwork,
        "mediation" to data.mediation,
        "sub_network_name" to (data.subNetworkName ?: ""),
        "creative_id" to (data.creativeId ?: ""),
        "ad_space" to (data.adSpace ?: "")
    )
}
