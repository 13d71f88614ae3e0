/*
 * Sends its stored event and payload to the web view, then removes itself from eventsReady; the
 * map is unused.
 */
package app.nornevo

import io.nornevo.android.service.EscsService

internal class EventForwarder(
    private val eventName: String,
    private val payload: Any
) : (Map<String, Any?>) -> Unit {
    override fun invoke(param: Map<String, Any?>) {
        EscsService.sendEventToWebView(eventName, payload)
        EscsService.remove("eventsReady", this)
    }
}
