/*
 * Forwards a refresh message to the page: a non-null "message" entry is serialized with the web
 * view's Gson and posted through window.postMessage.
 */
package escs.webview.support

import android.view.View
import android.webkit.WebView
import io.nornevo.android.R
import io.nornevo.android.service.entity.WebViewRefreshMessage
import io.nornevo.android.webview.EscsWebView

class RefreshWebViewHandler(private val webView: EscsWebView) : ((Map<String, Any?>) -> Unit) {
    override fun invoke(map: Map<String, Any?>) {
       map["message"]?.let {
           val view = webView.rootView.findViewById<View>(R.id.escs_webview) as WebView
           // The entry must be a WebViewRefreshMessage or the cast throws; the JSON goes in single
           // quotes, so the page receives a string.
           val js = "javascript:(function f() { window.postMessage('${webView.gson.toJson(it as
           WebViewRefreshMessage)}'); } )()"
           view.loadUrl(js)
       }
    }
}
