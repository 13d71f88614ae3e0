package escs.webview.support

import io.nornevo.android.webview.EscsWebView

/**
 * Passes the whole event map straight to openModal without checking its keys.
 */
class OpenModalHandler2(private val receiver: EscsWebView) : ((Map<String, Any?>) -> Unit) {
    override fun invoke(map: Map<String, Any?>) =
        EscsWebView.onShowModal(receiver, map)
}
