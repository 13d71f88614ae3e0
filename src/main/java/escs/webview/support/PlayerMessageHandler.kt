/*
 * Wraps a player event's message under the escsPlayerMessage key and posts it to the page.
 */
package escs.webview.support

import io.nornevo.android.webview.EscsWebView

/**
 * Handler for player messages, passes them on to the web page
 */
data class PlayerMessageHandler(private val receiver: EscsWebView) : (Map<String, Any>) -> Unit {
    override fun invoke(event: Map<String, Any>) {
        val messageObject = event["message"]
        // A missing message is still posted, with an empty string as its value.
        receiver.postJsMessage(mapOf("escsPlayerMessage" to (messageObject ?: "")))


    }
}
