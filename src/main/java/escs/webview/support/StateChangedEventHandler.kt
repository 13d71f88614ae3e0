/*
 * Unlike the other handlers, takes only non-null values, Map<String, Any>, and routes them to the
 * static onStateChanged.
 */
package escs.webview.support

import io.nornevo.android.webview.EscsWebView

/**
 * Passes the whole event map straight to onStateChanged without checking it.
 */
class StateChangedEventHandler(private val receiver: EscsWebView) : ((Map<String, Any>) -> Unit) {
    override fun invoke(map: Map<String, Any>) = EscsWebView.onStateChanged(receiver, map)
}
