/*
 * Sends an event map to the given service's web-view app status handler.
 */
package app.nornevo

import io.nornevo.android.service.EscsService

class WebViewStatusRef(private val service: EscsService) :
    Function1<Map<*, *>, kotlin.Unit> {
    override fun invoke(map: Map<*, *>) {
        service.onWebViewAppStatus(map as Map<String, Any>)
    }
}
