/*
 * Wraps a single non-null refreshToken string in a one-property data class.
 */
package io.nornevo.android.service.entity

data class RefreshToken(val refreshToken : String)
