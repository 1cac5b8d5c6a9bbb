/*
 * Fills a request JSON object with the stored key, the application's version and build, and a
 * fixed library version string.
 */
package games.my.mrgs.didomi.internal.api

import games.my.mrgs.MRGSApplication

import org.json.JSONObject

internal class ShouldInitializeDidomiRequestBody(
    private val didomiKey: String,
    private val application: MRGSApplication
) : (JSONObject) -> Unit {

    override fun invoke(json: JSONObject) {
        json.put("didomiAppKey", didomiKey)
        json.put("appVersion", application.applicationVersion)
        json.put("appBuild", application.applicationBuild)
        json.put("libVersion", "6.27.0:11422")
    }
}
