/*
 * Carries two nullable player flags; nothing stops both being set or both null.
 */
package io.nornevo.android.service.entity

data class WebViewOperation(
    val hidePlayer: Boolean?,
    val showPlayer: Boolean?
)
