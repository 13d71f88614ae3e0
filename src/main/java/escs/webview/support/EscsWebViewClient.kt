/*
 * Drives the loading spinner, background colour and error overlay of the embedded page from
 * WebView callbacks. It also routes links with a custom external prefix to other apps. A page
 * start shows the spinner and resets errorShown. A matching load error may show the overlay and
 * set errorShown, and the page finish then leaves that overlay in place. Errors while the activity
 * is paused only set needsNetworkReload, which ActivityLifecycleListener acts on at resume. A lost
 * renderer rebuilds the overlay and then either warns the user or reloads.
 */
package escs.webview.support

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.View
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import io.nornevo.android.R
import io.nornevo.android.service.EscsService
import io.nornevo.android.webview.EscsWebView

/**
 * View client for showing connection errors
 */
class EscsWebViewClient(webView: WebView, escsWebView: EscsWebView) : WebViewClient() {

    val webView = webView
    /**
     * Set when a request error reveals the overlay and reset on each page start, so that
     * onPageFinished does not hide an overlay the current load just revealed.
     */
    var errorShown = false
    val escsWebView = escsWebView

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        if (!errorShown) escsWebView.rootView.findViewById<View>(R.id.escs_webview_error).visibility=View.GONE
        // Alpha 0 makes the background fully transparent once loading ends; onPageStarted paints
        // it white while loading.
        webView.setBackgroundColor(Color.argb(0, 255,255,255))
        escsWebView.rootView.findViewById<View>(R.id.escs_progressWebView).visibility=View.GONE

    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        webView.setBackgroundColor(Color.WHITE)
        escsWebView.rootView.findViewById<View>(R.id.escs_progressWebView).visibility=View.VISIBLE
        errorShown=false
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)

        // Only host names are compared, by substring on the request host. For example, request
        // host api.example.com counts as coming from a configured host example.com.
        val baseUrl = Uri.parse(EscsService.config.baseUrl).host?:""
        val playerUrl = Uri.parse(EscsService.config.playerBaseUrl).host?:""
        val receivedFromSpecifiedUrl = request?.url?.host?.contains(playerUrl) ?: false
        val receivedFromBaseUrl = request?.url?.host?.contains(baseUrl) ?: false

        // Unknown-category errors from this host are dropped before the host checks, so they never
        // reveal the overlay.
        if (error?.errorCode==ERROR_UNKNOWN && request?.url?.host?.contains("readyplayer.me")==true) {
            //error from readyplayer.me, ignore


        } else if (receivedFromSpecifiedUrl || receivedFromBaseUrl) {
            // While paused, the overlay is not shown; the flag makes the next resume reload the
            // page instead.
            if (escsWebView.isPaused) {
                //plugin is in background mode, handle on resume
                escsWebView.needsNetworkReload = true
            } else {
                // ERROR_CONNECT never reveals the overlay here. Any other code from the configured
                // hosts hides the web view and shows the overlay.
                if (error != null && error.errorCode!=ERROR_CONNECT) {
                    escsWebView.rootView.findViewById<View>(R.id.escs_webview_error).visibility = View.VISIBLE
                    webView.visibility = View.GONE
                    errorShown = true
                }
            }
        } else request?.let {
            if (error?.errorCode!=ERROR_UNKNOWN) {
                //error from other website, ignore

            }
        }



    }

    override fun onRenderProcessGone(
        view: WebView?,
        detail: RenderProcessGoneDetail?
    ): Boolean {
        /**
         * WebView onRenderProcessGone handler
         */
        Log.e("ESCS PLUGIN WEBVIEW","fatal unrecoverable webview error: datails will follow, if available")
        // didCrash and rendererPriorityAtExit exist only from API 26, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.e("ESCS PLUGIN WEBVIEW","webview error details: didCrash:${detail?.didCrash()} priority:${detail?.rendererPriorityAtExit()}")
        }

        // The dead renderer's web view can't be used again, so the overlay is built anew.
        escsWebView.detach()
        escsWebView.attach()

        // A crashed renderer produces a dialog asking the user to reload. Otherwise the page is
        // reloaded without prompting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && detail?.didCrash()==true) {
            val alertDialog = AlertDialog.Builder(escsWebView.context).create()
            alertDialog.setTitle("Warning")
            alertDialog.setMessage("Fatal unrecoverable webview error\nPlease reload page or restart application")
            alertDialog.setButton(
                DialogInterface.BUTTON_NEUTRAL, "OK",

                DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()

                }
            )
            alertDialog.show()
        } else {

            escsWebView.reloadUrl("webviewprocessgone")

        }



        // Returning true tells WebView that the app handled the renderer loss; returning false
        // would let the platform end the app process.
        return true
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {

        // A null request turns into the text "null", which fails the prefix check and falls
        // through to a normal load.
        var url = request?.url.toString()
        val externalPrefix = "escs-external-https://"
        if (url.startsWith(externalPrefix)) {

            url = url.replaceFirst(externalPrefix, "https://")
            escsWebView.activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(url)))
            // true stops the web view from loading the URL itself; every other URL gets false and
            // loads normally.
            return true

        }

        return false

    }

    /**
     * The string-based overload applies the same prefix rewrite, for WebView versions that call
     * this older callback.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        val externalPrefix = "escs-external-https://"
        if (url?.startsWith(externalPrefix) == true) {

            escsWebView.activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(url.replaceFirst(externalPrefix, "https://"))))
            return true

        }

        return false
    }

}
