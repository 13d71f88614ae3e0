package escs.webview.support

import android.webkit.JavascriptInterface
import io.nornevo.android.webview.EscsWebView

/**
 * JavaScript interface for receiving messages from web page in webview
 *
 * @param mContext EscsWebView instance to pass through messages
 */
class WebAppJsBridge(
    view: EscsWebView,
    mContext: EscsWebView
) {

    var mContext = mContext

    @JavascriptInterface
    fun postMessage(s: String?) {


        s?.let { mContext.handleMessage(it) }
    }

    @JavascriptInterface
    fun setWebAppStatus(s: String?) {
        s?.let { mContext.handleAppStatus(it) }
    }

}
