/*
 * Turns a Play Age Signals result into an AgeRangeResponse. It has the shape of the response's
 * init lambda, so AgeRangeResponse(AgeSignalsResultBuilder(result)) builds a filled response.
 */
package games.my.mrgs.age.gate.internal

import com.google.android.play.agesignals.AgeSignalsResult
import com.google.android.play.agesignals.model.AgeSignalsVerificationStatus
import games.my.mrgs.age.gate.MRGSAgeRangeLegalStatus

/**
 * Fills a response from the Play Age Signals result; an absent or unrecognised status gives EMPTY.
 */
internal class AgeSignalsResultBuilder(private val result: AgeSignalsResult) : (AgeRangeResponse) -> Unit {

    override fun invoke(response: AgeRangeResponse) {
        response.userLegalStatus = when (result.userStatus()) {
            AgeSignalsVerificationStatus.VERIFIED -> MRGSAgeRangeLegalStatus.VERIFIED
            AgeSignalsVerificationStatus.SUPERVISED -> MRGSAgeRangeLegalStatus.SUPERVISED
            AgeSignalsVerificationStatus.SUPERVISED_APPROVAL_PENDING -> MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_PENDING
            AgeSignalsVerificationStatus.SUPERVISED_APPROVAL_DENIED -> MRGSAgeRangeLegalStatus.SUPERVISED_APPROVAL_DENIED
            AgeSignalsVerificationStatus.UNKNOWN -> MRGSAgeRangeLegalStatus.UNKNOWN
            else -> MRGSAgeRangeLegalStatus.EMPTY
        }
        // The age bounds and install id are copied as given, nulls included; userId is never set
        // here, so it keeps the null it started with in AgeRangeResponse.
        response.ageLower = result.ageLower()
        response.ageUpper = result.ageUpper()
        response.installId = result.installId()
        // Date.time gives epoch milliseconds; a null date leaves mostRecentApprovalDate null.
        response.mostRecentApprovalDate = result.mostRecentApprovalDate()?.time
    }
}
