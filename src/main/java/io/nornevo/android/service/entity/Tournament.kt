/*
 * Holds one tournament's status, its `_id` string and an integer sorting value.
 */
package io.nornevo.android.service.entity

data class Tournament(
    val status: String,
    val _id: String,
    val sorting: Int
)
