/*
 * Raises the web view's layout to the front, skipping a null layout.
 */
package escs.webview.support

import io.nornevo.android.webview.EscsWebView

class BringToFrontAction(private val webView: EscsWebView) : (() -> Unit) {
    override fun invoke() {
        webView.webViewLayout?.bringToFront()
    }
}
