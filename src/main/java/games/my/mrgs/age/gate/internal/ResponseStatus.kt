/*
 * Pairs each status name with a numeric code: zero for success and negatives for failures, e.g.
 * INTERNAL_ERROR gives -100.
 */
package games.my.mrgs.age.gate.internal

/**
 * A provider's response status: msg is the text it reports, code the one the SDK gives.
 */
internal enum class ResponseStatus(val msg: String, val code: Int) {
    NO_ERROR("NO_ERROR", 0),
    PLAY_STORE_NOT_FOUND("PLAY_STORE_NOT_FOUND", -2),
    PLAY_STORE_VERSION_OUTDATED("PLAY_STORE_VERSION_OUTDATED", -6),
    INTERNAL_ERROR("INTERNAL_ERROR", -100)
}
