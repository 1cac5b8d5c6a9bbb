/*
 * Mutable response filled by the lambda passed to the constructor. The lambda runs after the
 * property defaults are set, so any field it leaves alone stays EMPTY or null.
 */
package games.my.mrgs.age.gate.internal

import games.my.mrgs.age.gate.MRGSAgeRangeLegalStatus
import games.my.mrgs.age.gate.MRGSAgeRangeResponse

internal class AgeRangeResponse(init: AgeRangeResponse.() -> Unit) : MRGSAgeRangeResponse {
    override var userLegalStatus: MRGSAgeRangeLegalStatus = MRGSAgeRangeLegalStatus.EMPTY
    override var ageLower: Int? = null
    override var ageUpper: Int? = null
    override var userId: String? = null
    override var installId: String? = null
    override var mostRecentApprovalDate: Long? = null

    init {
        init()
    }
}
