/*
 * Runs on a Timer thread and uses post to move onto the thread that owns the main web view, where
 * the refresh parameters are applied. While a modal is open, the whole map is queued in
 * pendingNotifications and nothing else happens. Otherwise the current source may be reloaded, the
 * URL is updated and the service is asked to move the button to the top.
 */
package escs.webview.support

import android.webkit.WebView
import io.nornevo.android.R
import io.nornevo.android.service.EscsService
import io.nornevo.android.webview.EscsWebView
import java.util.TimerTask

/**
 * Timer task applying refresh parameters on the main web view's thread
 */
class RefreshParamsTask(private val webView: EscsWebView, private val params: Map<String, Any?>) : TimerTask() {


    override fun run() {
        val mainWebView = webView.rootView.findViewById<WebView>(R.id.escs_webview)

        mainWebView.post(
            Runnable { applyRefreshParams(webView,params) }
        )
    }

    companion object {


        fun applyRefreshParams(webView: EscsWebView, params: Map<String, Any?>) {
            if (webView.modalOpen) {
                webView.pendingNotifications.add(params)
                return
            }
            val forceReload = params["forceReload"]
            // A forceReload entry must be a Boolean when present, and only true reloads; an absent
            // entry skips the reload.
            if (forceReload!=null && (forceReload as Boolean)) {
                webView.reloadUrl(webView.currentSource)
            }

            // A null argument updates the URL without supplying a new one, unlike UrlParamsTask,
            // which passes the url entry.
            webView.updateUrlDeferred(null)

            EscsService.call("moveButtonToTop",emptyMap())

        }
    }
}
