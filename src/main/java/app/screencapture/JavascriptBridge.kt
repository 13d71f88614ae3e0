package app.screencapture

import android.webkit.WebView

/**
 * JavaScript interface "MyHandler" of the player web view
 */
class JavascriptBridge(private val controller: PlayerController, private val webView: WebView)
