/*
 * Passes an event map to the given service's web-app-reload handler.
 */
package app.nornevo

import io.nornevo.android.service.EscsService

class WebAppReloadRef(private val service: EscsService) :
    Function1<Map<*, *>, kotlin.Unit> {
    override fun invoke(map: Map<*, *>) {
        service.onWebAppReload(map as Map<String, Any>)
    }
}
