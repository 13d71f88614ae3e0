package escs.webview.support

import io.nornevo.android.webview.EscsWebView

/**
 * Handler for permission request result
 */
class PermissionsResultHandler(private val receiver: EscsWebView) : (Map<String, Any>) -> Unit {
    override fun invoke(p1: Map<String, Any>) {
        receiver.onRequestPermissionsResult(p1)

    }
}
