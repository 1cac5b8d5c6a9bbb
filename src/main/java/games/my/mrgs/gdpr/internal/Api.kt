/*
 * Fetches compliance info for a project over HTTP on the IO dispatcher and parses the reply into a
 * ComplianceInfo. The request is built with the RestClient DSL using a single attempt, with
 * timeouts chosen by the isLongRequest flag. Any non-successful response becomes an IOException,
 * so callers must handle that exception.
 */
package games.my.mrgs.gdpr.internal

import androidx.annotation.RestrictTo

import games.my.mrgs.internal.MRGSHost
import games.my.mrgs.internal.api.RestClient
import games.my.mrgs.internal.api.request
import games.my.mrgs.internal.api.retry
import games.my.mrgs.internal.api.timeout

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY)
class Api(
    private val host: MRGSHost,
    private val httpClient: RestClient
) {

    suspend fun complianceInfo(projectId: String, gdprHash: String? = null, isLongRequest: Boolean = false): ComplianceInfo {
        return withContext(Dispatchers.IO) {
            var url = host.complianceInfo(projectId)
            // A null or empty hash adds no parameter. The "&" assumes the host URL already carries
            // a query string.
            if (gdprHash != null && gdprHash.isNotEmpty()) {
                url += "&gdprHash=$gdprHash"
            }
            val response = httpClient.request {
                url(url)
                get()
                timeout {
                    // Long requests wait 30 s at each stage; otherwise the whole request gets 8 s,
                    // and connecting and reading get 5 s each.
                    requestTimeout = if (isLongRequest) 30000L else 8000L
                    connectTimeout = if (isLongRequest) 30000L else 5000L
                    readTimeout = if (isLongRequest) 30000L else 5000L
                }
                retry {
                    // One attempt only, so a timeout or failure surfaces at once to the caller.
                    noRetry()
                }
            }
            if (response.isSuccessful) {
                val responseBody = response.body()
                val responseObject = JSONObject(responseBody)
                val json = responseObject.getJSONObject("response")
                // The server time sits beside "response" at the top level, so it is copied into
                // the inner object before parsing; if it is missing, optLong stores 0.
                json.put("serverTimeUnix", responseObject.optLong("serverTimeUnix"))
                ComplianceInfo(json)
            } else {
                throw IOException("Couldn't get success response: ${response.code()} ${response.message()} ${response.body()}")
            }
        }
    }
}
