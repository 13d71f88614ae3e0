/*
 * Posts only the event's eventName and eventParams to the page; other keys are dropped, and
 * missing keys become null.
 */
package escs.webview.support

import io.nornevo.android.webview.EscsWebView

data class SendWebViewEventHandler(private val receiver: EscsWebView) : ((Map<String, Any?>) -> Unit) {
    override fun invoke(event: Map<String, Any?>) =
        receiver.postJsMessage(mapOf(
            "eventName" to event["eventName"],
            "eventParams" to event["eventParams"]
        ))
}
