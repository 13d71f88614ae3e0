/*
 * Five required strings (two ids, username, first and last name), while avatar and ingameMetadata
 * may be null.
 */
package io.nornevo.android.service.entity

data class Participant(
    val playerId : String,
    val ingamePlayerId : String,
    val username : String,
    val firstName : String,
    val lastName : String,
    val avatar : String?,
    val ingameMetadata : String?,
)
