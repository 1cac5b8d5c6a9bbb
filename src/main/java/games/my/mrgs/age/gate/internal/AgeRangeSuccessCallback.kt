package games.my.mrgs.age.gate.internal

import com.google.android.play.agesignals.AgeSignalsResult
import games.my.mrgs.age.gate.MRGSAgeRangeResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

internal class AgeRangeSuccessCallback(
    private val scope: CoroutineScope,
    private val continuation: Continuation<MRGSAgeRangeResponse>
) : (AgeSignalsResult) -> Unit {

    /**
     * The response is built first but delivered only while the calling scope is still active;
     * otherwise it is dropped, as the cancelled continuation has already resumed.
     */
    override fun invoke(result: AgeSignalsResult) {
        val response = AgeRangeResponse(AgeSignalsResultBuilder(result))
        if (scope.isActive) {
            continuation.resume(response)
        }
    }
}
