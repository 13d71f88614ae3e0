/*
 * Lets the static onRequestPermissionsResult act as a map callback for the one web view given at
 * construction.
 */
package escs.webview.support

import io.nornevo.android.webview.EscsWebView

/**
 * Passes the permission result event map unchanged to onRequestPermissionsResult.
 */
class PermissionsResultEventHandler(private val receiver: EscsWebView) : ((Map<String, Any?>) -> Unit) {
    override fun invoke(map: Map<String, Any?>) = EscsWebView.onRequestPermissionsResult(receiver, map)
}
