/*
 * Nullable JSON readers: each returns null when the key is absent. Booleans accept a real Boolean
 * or a case-insensitive "true"/"false" string.
 */
package games.my.mrgs.internal.utils

import androidx.annotation.RestrictTo
import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
fun JSONObject.optStringOrNull(name: String): String? = if (has(name)) optString(name) else null

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
fun JSONObject.optBooleanOrNull(name: String): Boolean? {
    return if (has(name)) {
        (opt(name)).toBoolean()
    } else {
        null
    }
}

/**
 * Any other value, such as a number or "yes", yields null rather than false.
 */
private fun Any?.toBoolean(): Boolean? {
    return when (this) {
        is Boolean -> this
        is String -> when {
            this.equals("true", true) -> true
            this.equals("false", true) -> false
            else -> null
        }
        else -> null
    }
}
