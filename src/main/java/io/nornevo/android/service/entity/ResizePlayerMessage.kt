/*
 * A non-null minimized flag, with minimizedWidth and minimizedHeight as nullable integers.
 */
package io.nornevo.android.service.entity

data class ResizePlayerMessage(
    val minimized : Boolean,
    val minimizedWidth : Int?,
    val minimizedHeight : Int?,
)
