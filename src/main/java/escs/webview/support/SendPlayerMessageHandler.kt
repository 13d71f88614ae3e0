/*
 * Wraps the event's "message" under escsPlayerMessage and posts it; a missing or null message
 * becomes an empty string.
 */
package escs.webview.support

import io.nornevo.android.webview.EscsWebView

class SendPlayerMessageHandler(private val receiver: EscsWebView) : ((Map<String, Any?>) -> Unit) {
    override fun invoke(event: Map<String, Any?>) =
        receiver.postJsMessage(mapOf(
            "escsPlayerMessage" to (event["message"] ?: "")
        ))
}
