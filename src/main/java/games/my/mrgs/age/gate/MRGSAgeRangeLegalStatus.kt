/*
 * Statuses the age gate can report; EMPTY is also what an unset response holds.
 */
package games.my.mrgs.age.gate

/**
 * The user's legal status as the store reports it; EMPTY when it reported none.
 */
enum class MRGSAgeRangeLegalStatus {
    VERIFIED,
    SUPERVISED,
    SUPERVISED_APPROVAL_PENDING,
    SUPERVISED_APPROVAL_DENIED,
    UNKNOWN,
    EMPTY
}
