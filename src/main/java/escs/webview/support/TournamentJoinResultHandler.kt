/*
 * Passes a tournament join result event to the web view's join result handling.
 */
package escs.webview.support

import io.nornevo.android.webview.EscsWebView

/**
 * Handler for tournament join intent result
 */
data class TournamentJoinResultHandler(private val receiver: EscsWebView) : (Map<String, Any>) -> Unit {
    override fun invoke(event: Map<String, Any>) {
        receiver.handleMessageJoinResult(event)

    }
}
