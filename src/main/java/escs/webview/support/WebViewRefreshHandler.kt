/*
 * Serializes a refresh message to JSON and delivers it to the page in the main web view through
 * window.postMessage.
 */
package escs.webview.support

import android.webkit.WebView
import io.nornevo.android.R
import io.nornevo.android.service.entity.WebViewRefreshMessage
import io.nornevo.android.webview.EscsWebView

/**
 * Handler for passing a refresh message to the page in the main web view
 */
data class WebViewRefreshHandler(private val receiver: EscsWebView) : (Map<String, Any>) -> Unit {
    override fun invoke(event: Map<String, Any>) {

        // The message entry must be a WebViewRefreshMessage or absent; when it is absent, nothing
        // is sent.
        val serviceMessage=event["message"] as WebViewRefreshMessage?
        serviceMessage?.let {
            val webView = receiver.rootView.findViewById<WebView>(R.id.escs_webview)
            // The JSON is placed inside single quotes in a javascript: URL, so the page receives
            // it as a string.
            webView.loadUrl("javascript:(function f() { " +
                    "window.postMessage('${receiver.gson.toJson(it)}'); } )()")
        }

    }
}
