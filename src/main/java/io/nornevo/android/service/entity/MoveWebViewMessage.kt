/*
 * Holds nullable x and y floats, so either value may be null.
 */
package io.nornevo.android.service.entity

data class MoveWebViewMessage(
    val x: Float?,
    val y: Float?
)
