/*
 * Immutable on/off value, compared by content since it is a data class.
 */
package app.nornevo

data class BehaviourFlag(val enabled: Boolean)
