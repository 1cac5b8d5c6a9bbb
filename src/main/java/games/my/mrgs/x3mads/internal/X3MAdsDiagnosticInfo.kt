/*
 * Holds two flags that the integration check reads.
 */
package games.my.mrgs.x3mads.internal

import androidx.annotation.RestrictTo
import games.my.mrgs.internal.integration.DiagnosticInfo

/**
 * Records for the integration check whether ad events reached the tracker.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class X3MAdsDiagnosticInfo : DiagnosticInfo {
    /**
     * Volatile makes a flag set on one thread visible to readers on other threads without locking.
     */
    @Volatile
    var impressionTracked: Boolean = false

    @Volatile
    var adLoadTracked: Boolean = false
}
