/*
 * Carries a single readyToReceiveEvents flag, which is nullable and so may be absent.
 */
package io.nornevo.android.service.entity

data class WebViewAppStatusMessage(
    val readyToReceiveEvents: Boolean?
)
