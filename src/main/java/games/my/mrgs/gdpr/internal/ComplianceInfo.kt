package games.my.mrgs.gdpr.internal

import androidx.annotation.RestrictTo

import org.json.JSONObject

/**
 * The server's compliance answer, as the JSON it was built from.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class ComplianceInfo(val json: JSONObject)
