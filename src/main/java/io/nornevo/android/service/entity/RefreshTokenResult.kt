/*
 * Pairs two non-null strings, jwt and refresh, compared by value as a data class.
 */
package io.nornevo.android.service.entity

data class RefreshTokenResult(
    val jwt : String,
    val refresh : String,
)
