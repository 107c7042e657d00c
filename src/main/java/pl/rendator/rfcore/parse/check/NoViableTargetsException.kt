/*
 * Signals that no checked target succeeded; only its own module can construct it.
 */
package pl.rendator.rfcore.parse.check

class NoViableTargetsException internal constructor(message: String) : Exception(message)
