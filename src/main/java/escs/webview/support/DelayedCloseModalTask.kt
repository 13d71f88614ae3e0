/*
 * The Timer calls run on its own background thread, and posting hands the close to the web view's
 * message queue. The static closeModalOnTimer does the same close without the post.
 */
package escs.webview.support

import android.webkit.WebView
import io.nornevo.android.webview.EscsWebView
import java.util.TimerTask

/**
 * Timer task for closing the modal on the web view's thread
 */
class DelayedCloseModalTask(private val webView: WebView, private val escsWebView: EscsWebView) : TimerTask() {


    override fun run() {
        webView.post(
            Runnable { closeModalOnTimer(escsWebView) }
        )
    }

    companion object {


        fun closeModalOnTimer(webView: EscsWebView) {

            webView.closeModal(true)

        }
    }
}
