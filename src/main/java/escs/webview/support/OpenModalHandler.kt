/*
 * Forwards a show-modal event map to the web view's static modal handler, with the bound view as
 * receiver.
 */
package escs.webview.support

import io.nornevo.android.webview.EscsWebView

/**
 * Handler for opening modal window
 */
data class OpenModalHandler(private val receiver: EscsWebView) : (Map<String, Any>) -> Unit {
    override fun invoke(event: Map<String, Any>) {
        EscsWebView.onShowModal(receiver, event)

    }
}
