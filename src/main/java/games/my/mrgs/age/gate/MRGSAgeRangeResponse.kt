/*
 * Read-only view of an age-range answer; every field except the legal status may be null when the
 * store gives no value.
 */
package games.my.mrgs.age.gate

/**
 * The user's age range as a store reports it. mostRecentApprovalDate is in epoch milliseconds.
 */
interface MRGSAgeRangeResponse {
    val userLegalStatus: MRGSAgeRangeLegalStatus
    val ageLower: Int?
    val ageUpper: Int?
    val userId: String?
    val installId: String?
    val mostRecentApprovalDate: Long?
}
