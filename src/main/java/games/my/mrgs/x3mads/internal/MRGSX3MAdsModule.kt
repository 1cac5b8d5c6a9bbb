/*
 * Registers the X3MAds integration as an MRGS module with fixed name, version and build values.
 * init creates the X3MAds diagnostic object and an event listener that subscribes to rewarded and
 * interstitial ads, and it always reports success.
 */
package games.my.mrgs.x3mads.internal

import androidx.annotation.RestrictTo
import games.my.mrgs.MRGService
import games.my.mrgs.MRGServiceParams
import games.my.mrgs.internal.MRGSModule
import games.my.mrgs.internal.MRGSModules
import games.my.mrgs.internal.utils.getDiagnosticInfo

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class MRGSX3MAdsModule: MRGSModule {

    override fun getBuild(): String = "11422"

    override fun getName(): String = MRGSModules.X3MADS.moduleName

    override fun getVersion(): String = "6.27.0"

    override fun getVersionString(): String = "6.27.0:11422"

    override fun init(service: MRGService, params: MRGServiceParams, extras: Map<*, *>, metadata: Map<*, *>): Boolean
    {
        getDiagnosticInfo<X3MAdsDiagnosticInfo>()
        X3MAdsEventListener()
        return true
    }
}
