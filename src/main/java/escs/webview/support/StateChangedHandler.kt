/*
 * Forwards a player state-change event to the web view's static state handler, with the bound view
 * as receiver.
 */
package escs.webview.support

import io.nornevo.android.webview.EscsWebView

/**
 * Handler for player message about state change
 */
data class StateChangedHandler(private val receiver: EscsWebView) : (Map<String, Any>) -> Unit {
    override fun invoke(event: Map<String, Any>) {
        EscsWebView.onStateChanged(receiver, event)

    }
}
