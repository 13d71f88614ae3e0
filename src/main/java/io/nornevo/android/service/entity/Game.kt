/*
 * Holds a game's id, public key and name as immutable strings.
 */
package io.nornevo.android.service.entity

data class Game(
    val _id: String,
    val publicKey: String,
    val name: String
)
