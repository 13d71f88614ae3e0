package escs.webview.support

import io.nornevo.android.webview.EscsWebView

/**
 * Handler for player messages, passes them on to the web page
 */
data class PlayerMessageHandler(private val receiver: EscsWebView) : (Map<String, Any>) -> Unit {
    override fun invoke(p1: Map<String, Any>) {
        val messageObject = p1["message"]
        receiver.postJsMessage(mapOf("escsPlayerMessage" to (messageObject ?: "")))


    }
}
