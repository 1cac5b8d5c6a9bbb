/*
 * Base for age-range providers: each one supplies its name, domain and sandbox platform, and
 * answers requestAgeRange as a suspend call.
 */
package games.my.mrgs.age.gate.internal

import android.content.Context
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.age.gate.MRGSAgeRangeResponse

/**
 * A store that reports the user's age range.
 */
internal abstract class BaseAgeGate {
    abstract val name: String
    abstract val domain: String
    abstract val platformSandbox: MRGSPlatform

    abstract suspend fun requestAgeRange(context: Context): MRGSAgeRangeResponse
}
