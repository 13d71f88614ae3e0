package escs.webview.support

import io.nornevo.android.webview.EscsWebView

/**
 * Handler for player message about state change
 */
data class StateChangedHandler(private val receiver: EscsWebView) : (Map<String, Any>) -> Unit {
    override fun invoke(p1: Map<String, Any>) {
        EscsWebView.onStateChanged(receiver, p1)

    }
}
