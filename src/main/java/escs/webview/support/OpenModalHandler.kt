package escs.webview.support

import io.nornevo.android.webview.EscsWebView

/**
 * Handler for opening modal window
 */
class OpenModalHandler(private val receiver: EscsWebView) : (Map<String, Any>) -> Unit {
    override fun invoke(p1: Map<String, Any>) {
        receiver.openModal(p1)

    }
}
