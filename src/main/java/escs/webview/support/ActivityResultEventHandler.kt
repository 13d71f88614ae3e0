/*
 * Binds one web view so the static onActivityResult can be passed as a plain map callback.
 */
package escs.webview.support

import io.nornevo.android.webview.EscsWebView

/**
 * Passes the activity result event map unchanged to onActivityResult.
 */
class ActivityResultEventHandler(private val receiver: EscsWebView) : ((Map<String, Any?>) -> Unit) {
    override fun invoke(map: Map<String, Any?>) = EscsWebView.onActivityResult(receiver, map)
}
