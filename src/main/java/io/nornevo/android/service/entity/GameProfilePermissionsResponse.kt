/*
 * Pairs a permissions success flag with an access token and a nullable options list.
 */
package io.nornevo.android.service.entity

data class GameProfilePermissionsResponse(
    val gameUserProfilePermissionsSuccess: Boolean,
    val accessToken: String,
    val options: List<String>?
)
