/*
 * Runs on a Timer thread and posts to the main web view's thread to load a URL taken from the
 * parameters. While a modal is open, the map is queued in pendingAnnouncements instead of being
 * applied.
 */
package escs.webview.support

import android.webkit.WebView
import io.nornevo.android.R
import io.nornevo.android.service.EscsService
import io.nornevo.android.webview.EscsWebView
import java.util.TimerTask

/**
 * Timer task loading the URL from the parameters on the main web view's thread
 */
class UrlParamsTask(private val webView: EscsWebView, private val params: Map<String, Any?>) : TimerTask() {


    override fun run() {
        val mainWebView = webView.rootView.findViewById<WebView>(R.id.escs_webview)

        mainWebView.post(
            Runnable { applyUrlParams(webView,params) }
        )
    }

    companion object {


        fun applyUrlParams(webView: EscsWebView, params: Map<String, Any?>) {
            if (webView.modalOpen) {
                webView.pendingAnnouncements.add(params)
                return
            }
            // The url entry must be a String when present. Without it the URL is left unchanged,
            // but the button is still moved to the top.
            params["url"]?.let {url->
                webView.updateUrlDeferred(url as String)
            }

            EscsService.call("moveButtonToTop",emptyMap())


        }
    }
}
