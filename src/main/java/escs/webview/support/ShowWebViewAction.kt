/*
 * Brings the web view's layout to the front and makes it visible; does nothing while the layout is
 * null.
 */
package escs.webview.support

import android.view.View
import io.nornevo.android.webview.EscsWebView

class ShowWebViewAction(private val webView: EscsWebView) : (() -> Unit) {
    override fun invoke() {
        webView.webViewLayout?.let {
            it.bringToFront()
            it.visibility = View.VISIBLE
        }
    }
}
