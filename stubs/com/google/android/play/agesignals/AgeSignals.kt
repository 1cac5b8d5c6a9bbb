/*
 * Stand-in for Play Age Signals, which is served only as an AAR and needs the Play Store. There is
 * no Play Store here: the manager answers with the result or the exception that the host's side
 * gave it, now or later, and fails when given none.
 */
package com.google.android.play.agesignals

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.Date

object AgeSignalsManagerFactory {
    /**
     * The context is ignored in this stub, while Play Age Signals uses it to reach the Play Store.
     */
    @JvmStatic
    fun create(context: Context): AgeSignalsManager = AgeSignalsManager()
}

class AgeSignalsManager internal constructor() {

    /**
     * The request is ignored here, whereas the real manager sends it to the Play Store, and every
     * check is answered from the stored answer.
     */
    fun checkAgeSignals(request: AgeSignalsRequest): Task<AgeSignalsResult> = synchronized(AgeSignalsManager) {
        nextAnswer?.task
            ?: nextResult?.let { Task.forResult(it) }
            ?: Task.forException(nextException ?: IllegalStateException("No Play Store answer was given"))
    }

    companion object {
        private var nextResult: AgeSignalsResult? = null
        private var nextException: Exception? = null
        private var nextAnswer: TaskCompletionSource<AgeSignalsResult>? = null

        /** The host's side: the answer of every later check. */
        @JvmStatic
        fun setNextAgeSignalsResult(result: AgeSignalsResult) = synchronized(this) {
            nextResult = result
            nextException = null
            nextAnswer = null
        }

        @JvmStatic
        fun setNextAgeSignalsException(exception: Exception) = synchronized(this) {
            nextResult = null
            nextException = exception
            nextAnswer = null
        }

        /** The host's side: every later check waits until the returned source is given its result. */
        @JvmStatic
        fun answerNextAgeSignalsLater() = synchronized(this) {
            TaskCompletionSource<AgeSignalsResult>().also { nextAnswer = it }
        }
    }
}

class AgeSignalsRequest private constructor() {
    class Builder {
        fun build() = AgeSignalsRequest()
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

/**
 * userStatus is one of AgeSignalsVerificationStatus.
 */
class AgeSignalsResult(
    private val userStatus: Int?,
    private val ageLower: Int? = null,
    private val ageUpper: Int? = null,
    private val installId: String? = null,
    private val mostRecentApprovalDate: Date? = null
) {
    fun userStatus() = userStatus
    fun ageLower() = ageLower
    fun ageUpper() = ageUpper
    fun installId() = installId
    fun mostRecentApprovalDate() = mostRecentApprovalDate
}
