/*
 * INVISIBLE keeps the layout's space, unlike GONE; a null webViewLayout makes the call do nothing.
 */
package escs.webview.support

import android.view.View
import io.nornevo.android.webview.EscsWebView

/**
 * Action hiding the web view layout
 */
class HideWebViewAction(private val webView: EscsWebView) : () -> Unit {
    override fun invoke() {

        webView.webViewLayout?.visibility=View.INVISIBLE

    }
}
