/*
 * Wraps an EscsWebViewClient: request interception is its own, going through the
 * WebViewAssetLoader, while page start and finish, errors, render-process loss and URL overriding
 * return whatever the wrapped client does.
 */
package app.screencapture

import android.graphics.Bitmap
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.webkit.WebViewAssetLoader
import escs.webview.support.EscsWebViewClient

/**
 * Serves local files through the asset loader and passes every other callback to the
 * EscsWebViewClient it replaces
 */
class ScriptInjectingWebViewClient(
    private val controller: PlayerController,
    private val delegate: EscsWebViewClient,
    private val assetLoader: WebViewAssetLoader
) : WebViewClient() {

    /**
     * The loader returns null when none of its paths match, and a null response lets the WebView
     * load the request itself, so other URLs load as usual.
     */
    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest): WebResourceResponse? =
        assetLoader.shouldInterceptRequest(request.url)

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) =
        delegate.onPageStarted(view, url, favicon)

    override fun onPageFinished(view: WebView?, url: String?) = delegate.onPageFinished(view, url)

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) =
        delegate.onReceivedError(view, request, error)

    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean =
        delegate.onRenderProcessGone(view, detail)

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
        delegate.shouldOverrideUrlLoading(view, request)

    /**
     * The String overload is forwarded too, as WebView calls only this form before API level 24.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean =
        delegate.shouldOverrideUrlLoading(view, url)
}
