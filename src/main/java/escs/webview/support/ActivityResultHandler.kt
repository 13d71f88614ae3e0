/*
 * Forwards an activity result event map to the web view's static result handler, with the bound
 * view as receiver.
 */
package escs.webview.support

import io.nornevo.android.webview.EscsWebView

/**
 * Activity result handler
 */
data class ActivityResultHandler(private val receiver: EscsWebView) : (Map<String, Any>) -> Unit {
    override fun invoke(event: Map<String, Any>) {
        EscsWebView.onActivityResult(receiver, event)

    }
}
