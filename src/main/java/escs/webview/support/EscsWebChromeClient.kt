/*
 * Routes the page's media-permission, full-screen and file-chooser requests to the activity held
 * by escsWebView. Permission requests are posted to the WebView's queue and handled by the
 * companion method, which lets only the player's origin through. A full-screen view is laid over
 * the activity's decor view while the WebView is hidden, and customView remembers it so the next
 * show can detach it. The file chooser parks the page's callback on escsWebView, where it waits
 * until the activity gets its result.
 */
package escs.webview.support

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import app.nornevo.LayoutUtils.originOf
import io.nornevo.android.service.EscsService
import io.nornevo.android.webview.EscsWebView

class EscsWebChromeClient(val webView: WebView, val escsWebView: EscsWebView) : WebChromeClient() {
    /**
     * The full-screen view last added to the decor view; hiding only makes it invisible, so it
     * stays attached until the next show removes it.
     */
    private var customView: View? = null

    override fun onPermissionRequest(request: PermissionRequest) {
        // Posted to the view's message queue, so it runs after this callback returns rather than
        // inside it.
        webView.post {
            handlePermissionRequest(request, escsWebView)
        }
    }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        webView.visibility = View.GONE
        // Detach any earlier full-screen view so only one is attached at a time; the decor view
        // must be a FrameLayout or the cast throws.
        customView?.let {
            escsWebView.activity.window.decorView.let {
                (it as FrameLayout).removeView(customView)
            }
        }
        customView = view
        escsWebView.activity.window.decorView.let {
            (it as FrameLayout).addView(customView, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams
                .MATCH_PARENT)
            )
        }
        customView?.visibility = View.VISIBLE
    }

    override fun onShowFileChooser(
        view: WebView?, filePathCallback: ValueCallback<Array<Uri>>, params: FileChooserParams?
    ): Boolean {
        // Answer a still-pending chooser with null before replacing it, so the page's earlier
        // request ends instead of waiting.
        escsWebView.fileChooserCallback?.onReceiveValue(null)
        escsWebView.fileChooserCallback = filePathCallback
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "image/*"

        val fileChooserIntent = Intent.createChooser(intent, "File Chooser")

        escsWebView.activity.startActivityForResult(fileChooserIntent, 111)

        // Returning true tells the WebView the callback will be answered later.
        return true
    }

    override fun onHideCustomView() {
        customView?.visibility = View.GONE
        webView.visibility = View.VISIBLE
    }

    companion object {
        fun handlePermissionRequest(request: PermissionRequest, escsWebView: EscsWebView) {
            // Only pages served from the player's origin get media permissions
            if (originOf(request.origin.toString()) == originOf(EscsService.config.playerBaseUrl)) {
                // Both missing: keep the request for a later grant and ask for both permissions at
                // once.
                if (escsWebView.context.checkSelfPermission(
                        Manifest.permission.RECORD_AUDIO
                    ) != PackageManager.PERMISSION_GRANTED && escsWebView.context.checkSelfPermission(
                        Manifest.permission.CAMERA
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // The request is granted later, once the user answers the permission dialog
                    escsWebView.permissionGrantCallback = PermissionGrantAction(request)
                    val permissions = arrayOf(
                        Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA
                    )
                    // A set permissionRequestDelegate replaces the activity's own
                    // requestPermissions; both paths use request code 100.
                    escsWebView.permissionRequestDelegate.let {
                        if (it != null) it(permissions, 100)
                        else escsWebView.activity.requestPermissions(permissions, 100)
                    }
                } else {
                    // At least one is already held: ask only for what is missing, with no grant
                    // callback stored.
                    if (escsWebView.context.checkSelfPermission(
                            Manifest.permission.CAMERA
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        val permissions = arrayOf(Manifest.permission.CAMERA)
                        escsWebView.permissionRequestDelegate.let {
                            if (it != null) it(permissions, 100)
                            else escsWebView.activity.requestPermissions(permissions, 100)
                        }
                    }
                    if (escsWebView.context.checkSelfPermission(
                            Manifest.permission.RECORD_AUDIO
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        val permissions = arrayOf(Manifest.permission.RECORD_AUDIO)
                        escsWebView.permissionRequestDelegate.let {
                            if (it != null) it(permissions, 100)
                            else escsWebView.activity.requestPermissions(permissions, 100)
                        }
                    }
                }

                // Grant only if both are held right now; for example, camera held but audio
                // missing leaves the request neither granted nor denied.
                if (escsWebView.context.checkSelfPermission(
                        Manifest.permission.RECORD_AUDIO
                    ) == PackageManager.PERMISSION_GRANTED && escsWebView.context.checkSelfPermission(
                        Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    // Grants every resource the page asked for.
                    request.grant(request.resources)
                }
            } else {
                request.deny()
            }
        }
    }
}
