package games.my.mrgs.age.gate.internal.exceptions

/**
 * The store answered with an error; code is its result code.
 */
class ApiException(val code: Int, message: String) : Exception(message)
