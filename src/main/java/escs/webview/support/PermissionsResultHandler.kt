/*
 * Forwards a permission request result event to the web view's static permission handler, with the
 * bound view as receiver.
 */
package escs.webview.support

import io.nornevo.android.webview.EscsWebView

/**
 * Handler for permission request result
 */
data class PermissionsResultHandler(private val receiver: EscsWebView) : (Map<String, Any>) -> Unit {
    override fun invoke(event: Map<String, Any>) {
        EscsWebView.onRequestPermissionsResult(receiver, event)

    }
}
