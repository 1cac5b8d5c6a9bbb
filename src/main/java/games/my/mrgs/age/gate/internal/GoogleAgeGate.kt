/*
 * Gets an age-range answer through the Play age signals API. getAgeManager creates one
 * AgeSignalsManager per instance on first use, with double-checked locking. requestAgeRange runs
 * on the IO dispatcher and suspends until the returned task reports success or failure. It then
 * returns the response or throws the task's exception.
 */
package games.my.mrgs.age.gate.internal

import android.content.Context
import androidx.annotation.RestrictTo
import com.google.android.play.agesignals.AgeSignalsManager
import com.google.android.play.agesignals.AgeSignalsManagerFactory
import com.google.android.play.agesignals.AgeSignalsRequest
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.age.gate.MRGSAgeRangeResponse
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class GoogleAgeGate : BaseAgeGate() {
    /**
     * Volatile so that a manager published inside the synchronized block is seen by threads that
     * read it on the fast path without taking the lock.
     */
    @Volatile
    private var ageSignalsManager: AgeSignalsManager? = null

    override val name: String = "MRGSGoogleAgeGate"
    override val domain: String = "com.google"
    override val platformSandbox: MRGSPlatform = MRGSPlatform.ANDROID

    fun getAgeManager(context: Context): AgeSignalsManager {
        return ageSignalsManager ?: synchronized(this) {
            ageSignalsManager ?: AgeSignalsManagerFactory.create(context).also { ageSignalsManager = it }
        }
    }

    override suspend fun requestAgeRange(context: Context): MRGSAgeRangeResponse = withContext(Dispatchers.IO) {
        // The task callbacks below bridge into this continuation, which must be resumed exactly
        // once; cancelling the caller resumes it at once, and a later answer is dropped.
        suspendCancellableCoroutine { continuation ->
            try {
                getAgeManager(context)
                    .checkAgeSignals(AgeSignalsRequest.builder().build())
                    .addOnSuccessListener(AgeRangeSuccessCallback(this, continuation))
                    .addOnFailureListener { ex ->
                        if (isActive) continuation.resumeWithException(ex)
                    }
            } catch (ex: Throwable) {
                // Errors thrown at once, such as from creating the manager or starting the check,
                // reach the caller the same way as a failure the task reports later.
                if (isActive) continuation.resumeWithException(ex)
            }
        }
    }
}
