/*
 * Exposes two page-callable methods that hand message and app-status strings to the web view; null
 * strings are ignored.
 */
package escs.webview.support

import android.webkit.JavascriptInterface
import io.nornevo.android.webview.EscsWebView

/**
 * JavaScript interface for receiving messages from web page in webview
 *
 * @param escsWebView EscsWebView instance to pass through messages
 */
class WebAppJsBridge(
    view: EscsWebView,
    escsWebView: EscsWebView
) {

    var escsWebView = escsWebView

    /**
     * JavaScript calls these methods on a WebView background thread, not on the UI thread.
     */
    @JavascriptInterface
    fun postMessage(s: String?) {


        s?.let { escsWebView.handleMessage(it) }
    }

    @JavascriptInterface
    fun setWebAppStatus(s: String?) {
        s?.let { escsWebView.handleAppStatus(it) }
    }

}
