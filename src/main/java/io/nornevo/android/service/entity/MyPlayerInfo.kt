/*
 * Holds a required _id string, with nullable email and username fields.
 */
package io.nornevo.android.service.entity

data class MyPlayerInfo(
    val _id : String,
    val email : String?,
    val username : String?,
)
