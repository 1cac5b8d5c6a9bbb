/*
 * Reified shortcuts over MRGSIntegrationCheck.getDiagnosticInfo in which the type argument
 * supplies the Class, so callers either fetch the diagnostic object or run a block with it as
 * receiver.
 */
package games.my.mrgs.internal.utils

import androidx.annotation.RestrictTo
import games.my.mrgs.internal.integration.DiagnosticInfo
import games.my.mrgs.internal.integration.MRGSIntegrationCheck

@RestrictTo(RestrictTo.Scope.LIBRARY)
inline fun <reified T: DiagnosticInfo> getDiagnosticInfo(): T
{
    return MRGSIntegrationCheck.getDiagnosticInfo(T::class.java)
}

@RestrictTo(RestrictTo.Scope.LIBRARY)
inline fun <reified T : DiagnosticInfo> withDiagnostic(block: T.() -> Unit)
{
    (MRGSIntegrationCheck.getDiagnosticInfo(T::class.java)).block()
}
