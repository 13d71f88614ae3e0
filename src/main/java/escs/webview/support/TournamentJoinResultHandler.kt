package escs.webview.support

import io.nornevo.android.webview.EscsWebView

/**
 * Handler for tournament join intent result
 */
data class TournamentJoinResultHandler(private val receiver: EscsWebView) : (Map<String, Any>) -> Unit {
    override fun invoke(p1: Map<String, Any>) {
        receiver.handleMessageJoinResult(p1)

    }
}
