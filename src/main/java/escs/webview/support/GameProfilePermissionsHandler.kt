/*
 * Binds one EscsWebView so its handleGameProfilePermissions can be registered wherever a map
 * callback is taken.
 */
package escs.webview.support

import io.nornevo.android.webview.EscsWebView

/**
 * Passes the event map unchanged to handleGameProfilePermissions.
 */
class GameProfilePermissionsHandler(private val receiver: EscsWebView) : ((Map<String, Any?>) -> Unit) {
    override fun invoke(map: Map<String, Any?>) =
        receiver.handleGameProfilePermissions(map)
}
