/*
 * Captures a web view so the static onShowModal can be registered as a map callback.
 */
package escs.webview.support

import io.nornevo.android.webview.EscsWebView

/**
 * Passes the whole event map straight to onShowModal without checking its keys.
 */
class ShowModalHandler(private val receiver: EscsWebView) : ((Map<String, Any?>) -> Unit) {
    override fun invoke(map: Map<String, Any?>) =
        EscsWebView.onShowModal(receiver, map)
}
