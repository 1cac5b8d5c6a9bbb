package games.my.mrgs.age.gate.internal.exceptions

/**
 * The store couldn't give an age range; code is a ResponseStatus code.
 */
class AgeRangeApiException(val code: Int, message: String) : Exception(message)
