/*
 * Holds a round id, points keyed by string and a Long game time. Because points is a MutableMap,
 * holders can change it in place, and copy() shares the same map.
 */
package io.nornevo.android.service.entity

data class RoundProgressResult(val roundId: String, val points: MutableMap<String, Double>, val gameTime: Long)
