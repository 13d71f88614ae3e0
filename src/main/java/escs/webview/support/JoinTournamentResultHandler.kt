/*
 * Passes each join-result event map unchanged to the web view's handleMessageJoinResult.
 */
package escs.webview.support

import io.nornevo.android.webview.EscsWebView

class JoinTournamentResultHandler(private val webView: EscsWebView) : ((Map<String, Any?>) -> Unit) {
    override fun invoke(event: Map<String, Any?>) =
        webView.handleMessageJoinResult(event)

}
