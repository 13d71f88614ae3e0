/*
 * Names an ended set by its set id and match id.
 */
package io.nornevo.android.service.entity

data class GameSetEndData(
    val setId: String,
    val matchId: String
)
