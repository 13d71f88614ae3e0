/*
 * Hosts a web app in a WebView overlay on top of an activity's root view and drives its show,
 * hide, slide, move, resize and minimize animations. attach() inflates the orientation-specific
 * layout and grip, configures the WebView and a PlayerController that shares it, and registers
 * service event handlers; detach() tears all of this down, and the two must stay paired. Messages
 * from the page arrive as JSON in handleMessage, which picks one action and either forwards it to
 * EscsService or posts it to the UI thread. Service events come back through the companion
 * functions, which update params, currentUrl and the modal flags that decide whether the URL must
 * be rebuilt and reloaded.
 */
package io.nornevo.android.webview

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.media.MediaCodec
import android.media.MediaFormat
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.annotation.RequiresApi
import android.view.animation.AccelerateInterpolator
import android.animation.Animator
import android.view.animation.DecelerateInterpolator
import android.animation.ValueAnimator
import androidx.webkit.WebViewAssetLoader
import app.animation.OvershootAnimations
import app.nornevo.LayoutUtils
import app.nornevo.BehaviourFlag
import app.screencapture.JavascriptBridge
import app.screencapture.PlayerController
import app.screencapture.ScriptInjectingWebViewClient
import app.screencapture.LooperThread
import com.google.gson.Gson
import escs.webview.support.ActivityLifecycleListener
import escs.webview.support.WebAppJsBridge
import escs.webview.support.EscsWebViewClient
import escs.webview.support.DefaultUnitAction
import escs.webview.support.TournamentJoinResultHandler
import escs.webview.support.OpenModalHandler
import escs.webview.support.EmptyUnitAction
import escs.webview.support.StateChangedHandler
import escs.webview.support.ErrorViewAnimationListener
import escs.webview.support.PermissionsResultHandler
import escs.webview.support.WebViewRefreshHandler
import escs.webview.support.ActivityResultHandler
import escs.webview.support.UserProfilePermissionsHandler
import escs.webview.support.PlayerMessageHandler
import escs.webview.support.ResizeAnimationListener
import escs.webview.support.HideWebViewAction
import escs.webview.support.RefreshParamsTask
import escs.webview.support.UrlParamsTask
import escs.webview.support.DelayedCloseModalTask
import escs.webview.support.EscsWebChromeClient
import escs.webview.support.BringToFrontAction
import escs.webview.support.ShowWebViewAction
import escs.webview.support.SendWebViewEventHandler
import support.AnimatorEndListener
import support.HideGripListener
import io.nornevo.android.R
import io.nornevo.android.service.EscsService
import io.nornevo.android.service.EscsServiceConfig
import io.nornevo.android.service.entity.Game
import io.nornevo.android.service.entity.GameProfilePermissionsResponse
import io.nornevo.android.service.entity.MoveWebViewMessage
import io.nornevo.android.service.entity.PlayerJoinTournamentResultMessage
import io.nornevo.android.service.entity.ResizePlayerMessage
import io.nornevo.android.service.entity.WebViewAppStatusMessage
import io.nornevo.android.service.entity.WebViewMessage
import java.io.File
import java.io.IOException
import java.net.URLEncoder
import java.util.Timer

/**
 * Owns the overlay views between attach() and detach(); every method that looks up
 * R.id.escs_webview through rootView assumes attach() has already added the layout to rootView.
 */
class EscsWebView(val inflater: LayoutInflater, val rootView: ViewGroup, val context: Context, val activity: Activity)  {

    /**
     * Inflated overlay holding the WebView; null before attach() and after detach(), which is why
     * most methods reach it through a safe call.
     */
    var webViewLayout: RelativeLayout? = null
    var gripLayout: RelativeLayout? = null
    /**
     * Latest state map from onStateChanged; buildUrl needs a Game under "game", and reloadUrl and
     * onUrlChanged do nothing while it is missing.
     */
    var params: Map<String, Any> = mapOf()
    var attached = false
    /**
     * True while the overlay is shown as a modal; while it is set, incoming announcements and
     * notifications are queued instead of shown.
     */
    var modalOpen: Boolean = false
    /**
     * Set when the page shows a URL handed in by onUrlChanged rather than one built from params;
     * closeModal then reloads the built URL, and onReloadClicked reloads the page in place.
     */
    var pendingReload: Boolean = false
    /**
     * Set by detach() when the modal was open, so the next attach() shows the WebView directly
     * instead of sliding it out of view.
     */
    var skipNextAttachAnimation: Boolean = false
    var permissionRequestDelegate: ((Array<String>, Int) -> Unit)? = null
        private set
    /**
     * Last URL built by buildUrl or passed in by onUrlChanged; onStateChanged compares a freshly
     * built URL against it to decide whether a reload is needed.
     */
    var currentUrl: String = ""
    /**
     * Show-modal payloads that arrived while the modal was open; closeModal replays only the
     * newest one.
     */
    val pendingAnnouncements = ArrayList<Map<String, Any?>>()
    val pendingNotifications = ArrayList<Map<String, Any?>>()
    /**
     * Source tag appended to built URLs; set from the "source" entry of a show-modal payload and
     * reused on every reload.
     */
    var currentSource: String = ""
    var playerMinimized: Boolean = false
    /**
     * Time of the last minimize; adjustForSoftInput ignores layout changes for one second after it
     * so the minimize animation is not resized.
     */
    var lastResizeTimeMillis: Long = 0
    /**
     * Toggled by adjustForSoftInput so that the layout pass caused by its own height change is
     * skipped once instead of being handled again.
     */
    var softInputResizing: Boolean = false
    /**
     * Pending file chooser result callback; onActivityResult answers it once and then clears it.
     */
    var fileChooserCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Window soft-input mode saved before the modal forces ADJUST_PAN; hideWebView and
     * slideOutWebView restore it.
     */
    var savedSoftInputMode: Int? = null
    val gson: Gson = Gson()
    /**
     * Called by onRequestPermissionsResult for request code 100 when the first result is a grant;
     * the default does nothing.
     */
    var permissionGrantCallback: (IntArray) -> Unit = {}
    var isPaused = false
    var needsNetworkReload = false
    private var softInputLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    val playerController: PlayerController = PlayerController()

    /**
     * Order matters: the layout must be added to rootView before findViewById can return the
     * WebView, and the player setup below reuses that same WebView and the EscsWebViewClient built
     * here.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("SetJavaScriptEnabled")
    fun attach(): EscsWebView {
        attached = true
        EscsService.apply {
            on("onPlayerJoinTournamentResult", TournamentJoinResultHandler(this@EscsWebView))
            on("refreshWebView", WebViewRefreshHandler(this@EscsWebView))
            on("showModal", OpenModalHandler(this@EscsWebView))
            on("stateChanged", StateChangedHandler(this@EscsWebView))
            on("onRequestPermissionsResult", PermissionsResultHandler(this@EscsWebView))
            on("onActivityResult", ActivityResultHandler(this@EscsWebView))
            on("onUserProfilePermissionsResult", UserProfilePermissionsHandler(this@EscsWebView))
            on("sendPlayerMessage", PlayerMessageHandler(this@EscsWebView))
            on("sendWebViewEvent", SendWebViewEventHandler(this@EscsWebView))
        }
        // webview top-level view
        val escsWebviewView: View?
        if(context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The layout is chosen once per attach from the current orientation;
            // onConfigurationChanged re-runs attach so a rotation inflates the other variant.
            escsWebviewView = inflater.inflate(R.layout.escs_webview_landscape, null)
        }else{
            escsWebviewView = inflater.inflate(R.layout.escs_webview_portrait, null)
        }
        webViewLayout = escsWebviewView as RelativeLayout
        LayoutUtils.applyInsetsListener(webViewLayout!!, null)
        // Starts invisible so the page is not seen before the first slide or show animation
        // positions it.
        webViewLayout?.visibility = View.INVISIBLE
        rootView.addView(webViewLayout)
        // webview iframe dragging grip view
        val escsGripView = inflater.inflate(R.layout.escs_webview_grip, null)
        gripLayout = escsGripView as RelativeLayout
        LayoutUtils.applyInsetsListener(gripLayout!!, null)
        rootView.addView(gripLayout)
        // start up webview
        val webView = rootView.findViewById<View>(R.id.escs_webview) as WebView
        val webSettings = webView.settings
        // Exposes WebAppJsBridge to page scripts as the global object "EscsWebView"; this is the
        // route by which page messages reach handleMessage and handleAppStatus.
        webView.addJavascriptInterface(WebAppJsBridge(this, this), "EscsWebView")
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        // Third-party cookies are allowed for this WebView only, so embedded content from other
        // origins can keep its sessions.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)

        val activityLifecycleListener = ActivityLifecycleListener(this)

        activity.application.registerActivityLifecycleCallbacks(activityLifecycleListener)
        webView.webChromeClient = EscsWebChromeClient(webView, this)
        val escsWebViewClient = EscsWebViewClient(webView, this)
        webView.webViewClient = escsWebViewClient
        // Alpha 0 makes the WebView background fully transparent, so the app shows through
        // wherever the page paints nothing.
        webView.setBackgroundColor(Color.argb(0, 255, 255, 255))
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        // Each control is optional in the layout; when present its click is wired and it starts 50
        // px lower, so setControlsVisible can slide it up to 0.
        val webViewCloseButton = rootView.findViewById<View>(R.id.escs_webView_closeButton)
        if (webViewCloseButton != null) {
            webViewCloseButton.setOnClickListener { v: View? -> this.closeModalFromButton(v) }
            webViewCloseButton.translationY = 50f
        }
        val webViewReloadButton = rootView.findViewById<View>(R.id.escs_webView_reloadButton)
        if (webViewReloadButton != null) {
            webViewReloadButton.setOnClickListener { v -> onReloadClicked(v) }
            webViewReloadButton.translationY = 50f
        }

        val webViewReloadErrorButton = rootView.findViewById<View>(R.id.escs_webView_reloadErrorButton)
        if(webViewReloadErrorButton != null){
            webViewReloadErrorButton.setOnClickListener {
                v -> onReloadClicked(v)
            }
        }
        // The normal path parks the layout off-screen with a zero-length slide; after a detach
        // that closed an open modal, the WebView is shown again at once.
        if (!this.skipNextAttachAnimation) {
            this.slideOutWebView(webViewLayout, 0, DefaultUnitAction)
        } else {
            this.showWebView()
        }
        this.skipNextAttachAnimation = false

        playerController.activity = activity
        // Starts the player controller's looper thread once per attach; detach() releases the
        // controller through release().
        LooperThread(playerController).start()
        // Real metrics include system decorations, so the sizes below describe the whole physical
        // display.
        val metrics = DisplayMetrics()
        playerController.activity.windowManager.defaultDisplay.getRealMetrics(metrics)
        val vpWidth = metrics.widthPixels
        val vpHeight = metrics.heightPixels
        var supportedWidth = vpWidth
        var supportedHeight = vpHeight

        // Asks the VP8 encoder for its largest supported frame and shrinks the screen size to fit
        // inside it while keeping its aspect ratio; on IOException the screen size is used
        // unchanged.
        try {
            val codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_VP8)
            val codecInfo = codec.codecInfo
            // The codec is released right away; only its codecInfo is used afterwards.
            codec.release()
            val videoCapabilities = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_VP8).videoCapabilities
            supportedWidth = videoCapabilities.supportedWidths.upper
            supportedHeight = videoCapabilities.supportedHeights.upper
            val widthDiff = vpWidth - supportedWidth
            val heightDiff = vpHeight - supportedHeight
            // Example: a 1080x2400 screen with upper limits of 1920x1920 gives widthDiff -840 and
            // heightDiff 480, so the height is capped and the width becomes (1080/2400)*1920+2 =
            // 866.
            if (widthDiff > 0 || heightDiff > 0) {
                // scale the other side so the encoder limits keep the screen's aspect ratio
                if (heightDiff > widthDiff) {
                    supportedWidth =
                        ((vpWidth.toDouble() / vpHeight) * supportedHeight).toInt() + 2
                } else {
                    supportedHeight =
                        ((vpHeight.toDouble() / vpWidth) * supportedWidth).toInt() + 2
                }
            } else {
                // When the screen already fits inside the encoder limits, the screen size is kept.
                supportedHeight = vpHeight
                supportedWidth = vpWidth
            }
        } catch (e: IOException) {
            e.printStackTrace()
            Toast.makeText(playerController.activity, "error getting codec capabilities", Toast.LENGTH_LONG).show()
            supportedHeight = vpHeight
            supportedWidth = vpWidth
        }

        // Halves of the fitted size apply only to small screens; the branches below replace them
        // with fixed 848x480 landscape or 480x848 portrait whenever the relevant side exceeds 480
        // px.
        playerController.width = supportedWidth/2
        playerController.height = supportedHeight/2
        // Continuing the 1080x2400 example, the width is not greater than the height, but 1080 >
        // 480, so the capture size becomes 480x848 and the 433x960 halves are discarded.
        if (vpWidth > vpHeight && vpHeight > 480) {
            playerController.width = 848
            playerController.height = 480
        } else if (vpWidth > 480) {
            playerController.width = 480
            playerController.height = 848
        }
        val captureActivity = playerController.activity
        val displayMetrics = DisplayMetrics()
        captureActivity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        // Density comes from getMetrics rather than getRealMetrics, but densityDpi does not depend
        // on the decorations that differ between them.
        playerController.densityDpi = displayMetrics.densityDpi
        // The projection manager is stored on the PlayerController class rather than on this
        // instance.
        PlayerController.mediaProjectionManager =
            captureActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager?

        playerController.webView = webView
        webView.settings.javaScriptEnabled = true
        playerController.webView.settings.domStorageEnabled = true
        playerController.webView.settings.databaseEnabled = true
        // Lets media in the page start playing without a user tap.
        playerController.webView.settings.mediaPlaybackRequiresUserGesture = false
        val filesDir = File(playerController.activity.filesDir.absolutePath)
        // Serves files from the app's internal files directory to the page under the /public/
        // path.
        val assetLoader = WebViewAssetLoader.Builder()
            .addPathHandler("/public/", WebViewAssetLoader.InternalStoragePathHandler(playerController.activity, filesDir))
            .build()
        // Replaces the EscsWebViewClient installed above; ScriptInjectingWebViewClient receives
        // that client and the asset loader, so the earlier client is still reachable through it.
        val playerWebViewClient = ScriptInjectingWebViewClient(playerController, escsWebViewClient, assetLoader)
        val playerWebView = playerController.webView
        val webviewInterface = JavascriptBridge(playerController, playerWebView)
        // A second JavaScript global, "MyHandler", is bound to the player controller's bridge on
        // the same WebView.
        playerWebView.addJavascriptInterface(webviewInterface, "MyHandler")
        CookieManager.getInstance().setAcceptThirdPartyCookies(playerController.webView, true)
        playerController.webView.webViewClient = playerWebViewClient

        // Remote debugging of web contents is turned on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled(0 != (activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE))
        // Tells the service that the webView component has finished its setup.
        EscsService.call("initializationSequence", mapOf("component" to "webView"))
        // The listener is kept in a field so detach() can remove this exact instance; it runs on
        // every global layout pass of the root view.
        softInputLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            adjustForSoftInput(this@EscsWebView, webView)
        }
        rootView.viewTreeObserver.addOnGlobalLayoutListener(softInputLayoutListener)
        return this
    }

    /**
     * Mirrors attach(): tears down views, the player and listeners so a later attach() starts
     * fresh.
     */
    fun detach() {
        attached = false
        // Closing without emitting keeps modalDismissed from firing during teardown, and the flag
        // makes the next attach() show the WebView directly.
        if (modalOpen) {
            skipNextAttachAnimation = true
            this.closeModal(false)
        }
        val webView = rootView.findViewById<View>(R.id.escs_webview) as WebView
        rootView.removeView(webViewLayout)
        // Empty content is loaded before destroy() so the page is unloaded first.
        webView.loadData("", "text/plain", "utf-8")
        webView.destroy()
        rootView.removeView(gripLayout)

        // Stops the player controller whose looper thread attach() started.
        playerController.release()
        activity.application.unregisterActivityLifecycleCallbacks(ActivityLifecycleListener(this))
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(softInputLayoutListener)

        // Clearing the layout references makes later safe calls such as webViewLayout?.let skip
        // their work.
        gripLayout = null
        webViewLayout = null
        EscsService.apply {
            remove("onPlayerJoinTournamentResult", TournamentJoinResultHandler(this@EscsWebView))
            remove("showModal", OpenModalHandler(this@EscsWebView))
            remove("stateChanged", StateChangedHandler(this@EscsWebView))
            remove("onRequestPermissionsResult", PermissionsResultHandler(this@EscsWebView))
            remove("refreshWebView", WebViewRefreshHandler(this@EscsWebView))
            remove("onActivityResult", ActivityResultHandler(this@EscsWebView))
            remove(
                "onUserProfilePermissionsResult",
                UserProfilePermissionsHandler(this@EscsWebView)
            )
            remove("sendPlayerMessage", PlayerMessageHandler(this@EscsWebView))
            remove("sendWebViewEvent", SendWebViewEventHandler(this@EscsWebView))
        }
    }

    /**
     * A configuration change rebuilds the overlay from scratch and then reloads, so the layout for
     * the new orientation is used.
     */
    fun onConfigurationChanged(newConfig: Configuration) {
        this.detach()
        this.attach()
        this.onReloadClicked(null)
    }

    fun setPermissionRequestDelegate(function: (Array<String>, Int) -> Unit) {
        this.permissionRequestDelegate = function
    }

    /**
     * Slides the reload and close buttons up to translation 0 and fades them to full opacity after
     * a 250 ms delay; when hideGrip is true their visibility is left as it is.
     */
    fun setControlsVisible(duration: Long, hideGrip: Boolean) {
        var webViewButton = rootView.findViewById<View?>(R.id.escs_webView_reloadButton)
        if (webViewButton != null) {
            if (!hideGrip) {
                webViewButton.visibility = View.VISIBLE
            }
            // The target is 0, the resting position; attach() starts the buttons at 50 and
            // hideButtons moves them to 100.
            val translateY = ObjectAnimator.ofFloat(
                webViewButton,
                View.TRANSLATION_Y,
                0f
            )
            translateY.duration = duration
            translateY.startDelay = 250
            translateY.start()
            val opacity =
                ObjectAnimator.ofFloat(webViewButton, View.ALPHA, 1f)
            opacity.duration = duration
            opacity.startDelay = 250
            opacity.start()
        }
        webViewButton = rootView.findViewById(R.id.escs_webView_closeButton)
        if (webViewButton != null) {
            if (!hideGrip) {
                webViewButton.visibility = View.VISIBLE
            }
            val translateY: ObjectAnimator = ObjectAnimator.ofFloat(
                webViewButton,
                View.TRANSLATION_Y,
                0f
            )
            translateY.duration = duration
            translateY.startDelay = 250
            translateY.start()
            val opacity = ObjectAnimator.ofFloat(webViewButton, View.ALPHA, 1f)
            opacity.duration = duration
            opacity.startDelay = 250
            opacity.start()
        }
    }

    /**
     * Counterpart of setControlsVisible: moves both buttons down to 100 px and fades them to 0
     * with no start delay.
     */
    fun hideButtons(duration: Long) {
        var webViewButton = rootView.findViewById<View?>(R.id.escs_webView_reloadButton)
        webViewButton?.let {
            val translateY = ObjectAnimator.ofFloat(it, View.TRANSLATION_Y, 100f)
            translateY.duration = duration
            translateY.start()
            // The listener is added after start(), which still works because it takes effect for
            // the end of the running animation.
            translateY.addListener(HideGripListener(it))
            val opacity = ObjectAnimator.ofFloat(it, View.ALPHA, 0f)
            opacity.duration = duration
            opacity.start()
        }
        webViewButton = rootView.findViewById(R.id.escs_webView_closeButton)
        webViewButton?.let {
            val translateY = ObjectAnimator.ofFloat(it, View.TRANSLATION_Y, 100f)
            translateY.duration = duration
            translateY.start()
            translateY.addListener(HideGripListener(it))
            val opacity = ObjectAnimator.ofFloat(it, View.ALPHA, 0f)
            opacity.duration = duration
            opacity.start()
        }
    }

    /**
     * Slides the overlay off-screen and then, on the next frames, applies the queued work; emit
     * controls whether the service is told that the modal was dismissed.
     */
    fun closeModal(emit: Boolean) {
        // A null target makes slideOutWebView move the whole layout; HideWebViewAction runs when
        // the 500 ms slide ends.
        this.slideOutWebView(null, 500, HideWebViewAction(this))
        if (emit) {
            EscsService.call("modalDismissed", mapOf<String, Any>())
        }
        this.modalOpen = false
        // A page opened from an external URL is replaced by the URL built from params; the empty
        // source here drops the source tag for this reload.
        if (pendingReload) {
            pendingReload = false
            this.reloadUrl("")
        }

        // queued notifications take precedence over queued announcements
        if (!pendingNotifications.isEmpty()) {
            // Only the newest queued item is replayed, 1500 ms later on the Timer's background
            // thread; older items stay in the queue for later closes.
            val lastItem = pendingNotifications.removeAt(pendingNotifications.size - 1)
            val timer = Timer()
            timer.schedule(RefreshParamsTask(this, lastItem), 1500)
        } else if (!pendingAnnouncements.isEmpty()) {
            val lastItem = pendingAnnouncements.removeAt(pendingAnnouncements.size - 1)
            val timer = Timer()
            timer.schedule(UrlParamsTask(this, lastItem), 1500)
        }
    }


    /**
     * Handles a message posted by the web app.
     */
    fun handleMessage(message: String) {
        // Any exception inside is logged and swallowed, so a bad message never crashes the caller.
        try {
            val messageJson: WebViewMessage = try {
                gson.fromJson(message, WebViewMessage::class.java)
            } catch (e: java.lang.Exception) {
                // Unparsable JSON is replaced by a message built from fixed defaults, so the chain
                // below still runs instead of throwing.
                WebViewMessage("", "", false, "", null, null, null, null, null, null, null, null, null, null, null, null)
            }
            val webView = rootView.findViewById<View>(R.id.escs_webview) as WebView
            // The branches are tested in order and the first match wins, so a message carrying
            // several fields triggers only one action.
            val runnable = if (messageJson.onPlayerJoinTournament != null) {
                Runnable { notifyPlayerJoinTournament() }
            } else if (messageJson.requestGameUserProfilePermissions != null) {
                Runnable { EscsWebView.requestGameUserProfilePermissions(messageJson) }
            } else if (messageJson.moveWebView != null) {
                Runnable { EscsWebView.moveWebViewFromMessage(this, messageJson) }
            } else if (messageJson.resizePlayer != null && messageJson.hidePlayer == null) {
                Runnable { EscsWebView.handleResizePlayer(this, messageJson) }
            } else if (messageJson.showPlayer != null && messageJson.showPlayer == true) {
                Runnable { notifyShowModal() }
            } else if (messageJson.hidePlayer != null && messageJson.hidePlayer == true && !playerMinimized) {
                Runnable { EscsWebView.closeModalFromMessage(this) }
            } else if (messageJson.hidePlayer != null && messageJson.hidePlayer == true && playerMinimized && messageJson.resizePlayer != null && messageJson.resizePlayer!!.minimized) {
                Runnable { EscsWebView.showPlayer(this, messageJson, webView) }
            } else {
                // These events are forwarded to the service straight from the calling thread and
                // return, so they never reach webView.post below.
                val name: String
                val map: Map<String, Any>
                if (messageJson.onGameSetStart != null) {
                    name = "onGameSetStart"
                    map = mapOf("gameSetStartData" to messageJson.onGameSetStart!!)
                    EscsService.call(name, map)
                    return
                } else if (messageJson.onNotification != null) {
                    name = "onNotification"
                    map = mapOf("notificationData" to messageJson.onNotification!!)
                    EscsService.call(name, map)
                    return
                } else if (messageJson.onNotificationOperation != null) {
                    name = "onNotificationOperation"
                    map = mapOf("payload" to messageJson.onNotificationOperation!!)
                    EscsService.call(name, map)
                    return
                } else if (messageJson.onMatchEnd != null) {
                    name = "onMatchEnd"
                    map = mapOf("matchEndData" to messageJson.onMatchEnd!!)
                    EscsService.call(name, map)
                    return
                } else if (messageJson.onGameSetEnd != null) {
                    name = "onGameSetEnd"
                    map = mapOf("gameSetEndData" to messageJson.onGameSetEnd!!)
                    EscsService.call(name, map)
                    return
                } else if (messageJson.onMatchStart != null) {
                    name = "onMatchStart"
                    map = mapOf("matchStartData" to messageJson.onMatchStart!!)
                    EscsService.call(name, map)
                    return
                } else if (messageJson.findNextMatch != null && messageJson.findNextMatch != "") {
                    name = "findNextMatch"
                    map = mapOf("tournamentId" to messageJson.findNextMatch!!)
                    EscsService.call(name, map)
                    return
                } else if (messageJson.clearSession) {
                    EscsService.clearSession()
                    EscsService.call("updateState", mapOf("jwt" to ""))
                    EscsService.call("updateState", mapOf("refresh" to ""))
                    return
                } else if (messageJson.jwt == null || messageJson.refresh == null) {
                    return
                } else {
                    Runnable { EscsWebView.forwardAuthTokens(messageJson) }
                }
            }
            // Runs the chosen action on the WebView's UI thread, which the view animations and
            // WebView calls in these actions need.
            webView.post(runnable)
        } catch (e: Exception) {
            Log.e("ESCS PLUGIN WEBVIEW", e.toString())
        }
    }

    var callbackWebViewAppStatus: Boolean = false

    /**
     * Parses an app-status message and forwards it to the service on the UI thread, only when
     * readyToReceiveEvents is present.
     */
    fun handleAppStatus(message: String){
        try {
            val webAppStatusMessage: WebViewAppStatusMessage = try {
                gson.fromJson(message, WebViewAppStatusMessage::class.java)
            } catch (e: java.lang.Exception) {
                // Unparsable input falls back to a default status message rather than throwing.
                WebViewAppStatusMessage(false)
            }

            val webView = rootView.findViewById<View>(R.id.escs_webview) as WebView

            if(null != webAppStatusMessage.readyToReceiveEvents) {
                webView.post { EscsWebView.setWebAppStatus(webAppStatusMessage) }
            }
        } catch (e: java.lang.Exception) {
            Log.e("ESCS PLUGIN WEBVIEW", e.toString())
        }
    }

    /**
     * Sends a granted permission response with the access token and options back to the page; a
     * payload without "accessToken" is ignored.
     */
    fun handleGameProfilePermissions(payload: Map<String, Any?>) {
        val accessToken = payload["accessToken"] ?: return

        val webView = rootView.findViewById<View>(R.id.escs_webview) as WebView
        @Suppress("UNCHECKED_CAST")
        val options = payload["options"] as List<String>? ?: listOf()
        // The response is always built as granted; options default to an empty list when absent.
        val response = GameProfilePermissionsResponse(true, accessToken as String, options)
        webView.post { EscsWebView.postPermissions(webView, this, response) }
    }

    /**
     * Posts the tournament join result back to the page; a missing "result" counts as false.
     */
    fun handleMessageJoinResult(payload: Map<String, Any?>) {
        val result = payload["result"] as Boolean? ?: false
        val joinResult = PlayerJoinTournamentResultMessage(result)
        val webView = rootView.findViewById<View>(R.id.escs_webview) as WebView
        webView.post { EscsWebView.postJoinResult(webView, this, joinResult) }
    }

    /**
     * A pending external page is reloaded in place; otherwise the URL is rebuilt from params with
     * the current source.
     */
    fun onReloadClicked(view: View?) {
        if(this.pendingReload){
            this.reloadIfPending()
        }else{
            this.reloadUrl(this.currentSource)
        }
    }

    /**
     * Does nothing unless pendingReload is set; the reload itself runs later on the UI thread.
     */
    fun reloadIfPending() {
        if (this.pendingReload) {
            val webView = rootView.findViewById<View>(R.id.escs_webview) as WebView
            webView.post { EscsWebView.reloadWebView(webView) }
        }
    }

    /**
     * Rebuilds currentUrl from params and the given source and loads it on the UI thread; without
     * a game in params it returns before telling the service anything.
     */
    fun reloadUrl(source: String) {
        if (params["game"] == null) {
            return
        }
        EscsService.call("webAppReload", mapOf<String, Any>())
        val webView = rootView.findViewById<View>(R.id.escs_webview) as WebView
        this.currentUrl = buildUrl(EscsService.config, this.params, source)
        webView.post { EscsWebView.loadUrlAfterReload(webView, this) }
    }

    /**
     * Loads currentUrl immediately, brings the layout to the front and slides it in as a modal.
     */
    fun showWebView() {
        val webView = rootView.findViewById<View>(R.id.escs_webview) as WebView
        webView.visibility = View.VISIBLE
        EscsService.call("webAppReload", mapOf<String, Any>())
        webView.loadUrl(this.currentUrl)
        webViewLayout?.let {
            it.bringToFront()
            it.visibility = View.VISIBLE
        }
        // The flag is set before the animation, so messages arriving during the slide-in are
        // already queued.
        this.modalOpen = true
        this.showModal(null, 500, ShowWebViewAction(this))
    }

    /**
     * Saves the window's soft-input mode and switches to ADJUST_PAN so the keyboard pans the
     * window while the modal is open; the saved mode is restored when the overlay is hidden or
     * slid out.
     */
    fun showModal(obj: View?, duration: Long, completion: (() -> Unit)?) {
        savedSoftInputMode = activity.window.attributes.softInputMode
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        webViewLayout?.let { layout ->
            val translateX = ObjectAnimator.ofFloat(obj ?: layout, View.TRANSLATION_X, 0f)
            OvershootAnimations.setOvershootAndDuration(1f, translateX, duration)
            // Bringing the layout to the front on every frame keeps it above views that other code
            // may add during the animation.
            translateX.addUpdateListener { layout.bringToFront() }
            translateX.addListener(AnimatorEndListener(completion))
            translateX.start()
        }
        EscsService.call("modalOpened", mapOf<String, Any>())
        setControlsVisible(duration, false)
    }

    /**
     * Sends a JSON payload to the page with window.postMessage on the UI thread; nothing is sent
     * when the layout is gone.
     */
    fun postJsMessage(payload: Map<String, Any?>)
    {
        val webView = rootView.findViewById<View>(R.id.escs_webview) as WebView
        val data = scriptJson(this, payload)
        // The target origin is the player base URL's origin, so the browser delivers the message
        // only if the loaded page has that origin.
        val jsPostMessageCommand = "window.postMessage('$data', '${LayoutUtils.originOf(EscsService.config.playerBaseUrl)}');"
        webViewLayout?.let {
            it.post {
               evaluateJs(webView,jsPostMessageCommand)
            }
        }
    }

    /**
     * Defers onUrlChanged to the layout's message queue; after detach the null layout means the
     * call is dropped.
     */
    fun updateUrlDeferred(url: String?) {
        webViewLayout?.let {
            it.post {
                onUrlChanged(this, url)
            }
        }
    }

    /**
     * Returns the WebView to full size at translation 0 inside its parent, fades both grips out
     * and restores the saved soft-input mode; unitAction runs when the vertical move ends.
     */
    fun hideWebView(hideGrip: Boolean = false, duration: Long = 500, unitAction: (() -> Unit)? = EmptyUnitAction) {
        this.setControlsVisible(duration, hideGrip)
        EscsService.call("showButton")
        var obj: ObjectAnimator
        // The saved mode is restored but not cleared, so minimizePlayer later keeps this value
        // instead of saving a new one.
        savedSoftInputMode?.let {
            activity.window.setSoftInputMode(it)
        }
        var view = rootView.findViewById<View?>(R.id.escs_webView_grip_horizontal)

        if (view != null) {
            obj = ObjectAnimator.ofFloat(view, View.ALPHA, 0f)
            obj.duration = duration
            obj.addListener(HideGripListener(view))
            obj.start()
        }
        view = rootView.findViewById(R.id.escs_webView_grip_vertical)
        view?.let {
            obj = ObjectAnimator.ofFloat(it, View.ALPHA, 0f)
            obj.duration = duration
            obj.addListener(HideGripListener(it))
            obj.start()
        }

        val v = rootView.findViewById<View?>(R.id.escs_webview)
        v?.let {
            // Target sizes come from the parent's measured width and height passed through
            // LayoutUtils.dpToPx.
            val vWidth: Int = (v.parent as View).measuredWidth
            val vHeight: Int = (v.parent as View).measuredHeight

            // With hideGrip the whole layout is made invisible before the animations start.
            if (hideGrip) {
                webViewLayout?.visibility = View.INVISIBLE
            }
            val translateX = ObjectAnimator.ofFloat(v, View.TRANSLATION_X, 0f)
            OvershootAnimations.setOvershootAndDuration(1f, translateX, duration)
            translateX.addUpdateListener { v.bringToFront() }
            translateX.start()
            val translateY = ObjectAnimator.ofFloat(v, View.TRANSLATION_Y, 0f)
            OvershootAnimations.setOvershootAndDuration(1f, translateY, duration)
            translateY.addUpdateListener { v.bringToFront() }
            translateY.addListener(AnimatorEndListener(unitAction))
            translateY.start()
            // Width and height are animated through layout params rather than scaling, so the page
            // is re-laid out at each size.
            val widthAnimator = ValueAnimator.ofInt(
                v.width, LayoutUtils.dpToPx(
                    context, vWidth
                )
            )
            widthAnimator.interpolator = AccelerateInterpolator(1f)
            widthAnimator.duration = duration
            widthAnimator.addUpdateListener { applyWidthOnUpdate(v, widthAnimator, it) }

            // ErrorViewAnimationListener receives hideGrip so it can act when the width animation
            // finishes.
            widthAnimator.addListener(ErrorViewAnimationListener(this, hideGrip))
            widthAnimator.start()
            val heightAnimator = ValueAnimator.ofInt(
                v.height, LayoutUtils.dpToPx(
                    context, vHeight
                )
            )
            heightAnimator.interpolator = AccelerateInterpolator(1f)
            heightAnimator.duration = duration
            heightAnimator.addUpdateListener { applyHeightOnUpdate(v, heightAnimator, it) }
            heightAnimator.start()
        }
    }

    /**
     * Moves the layout, or obj when given, one layout width plus 100 px to the left, fully
     * off-screen, restores the soft-input mode and hides the buttons; with duration 0 this happens
     * at once.
     */
    fun slideOutWebView(obj: View?, duration: Long, unitAction: (() -> Unit)?) {
        savedSoftInputMode?.let {
            activity.window.setSoftInputMode(it)
        }

        webViewLayout?.let { layout ->
            val translateX = ObjectAnimator.ofFloat(obj ?: layout, View.TRANSLATION_X, -layout.width - 100f)
            OvershootAnimations.setOvershootAndDuration(1f, translateX, duration)
            translateX.addUpdateListener { layout.bringToFront() }
            translateX.addListener(AnimatorEndListener(unitAction))
            translateX.start()
        }
        hideButtons(duration)
    }

    /**
     * Builds the player URL from the base URL, the game id, dark mode, the session id and at most
     * one optional suffix; params must hold a Game under "game" or the cast below throws, which is
     * why reloadUrl checks that first.
     */
    fun buildUrl(
        config: EscsServiceConfig,
        params: Map<String, Any>,
        source: String?
    ): String {
        val gson = Gson()
        val game = params["game"] as Game
        // Dark mode is read from the night bits of the current UI mode, so the page follows the
        // system theme at build time.
        val darkMode = (context.resources.configuration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        // Example: base URL B, game id G, light mode and session S give
        // B/?gameid=G&origin=*&darkmode=false&userSessionId=S before the suffix.
        val base = config.playerBaseUrl +
                "/?gameid=" +
                game._id +
                "&origin=*" +
                "&darkmode=" +
                darkMode +
                "&userSessionId=" + params["userSessionId"]
        // a source wins over tracking params, which win over autofill
        val ending: String = if (source != null && source != "") {
            "&source=$source"
        } else if (params["trackingParams"] != null) {
            "&track_param=" + URLEncoder.encode(gson.toJson(params["trackingParams"]), "utf-8")
        } else {
            // Autofill is only reached with no source and no tracking params; it needs both
            // autofillUsername and autofillEmail as strings and URL-encodes each.
            var autofill = ""
            if (params["autofill"] == true) {
                var username = params["autofillUsername"] as String
                username = URLEncoder.encode(username, "utf-8")
                var email = params["autofillEmail"] as String
                email = URLEncoder.encode(email, "utf-8")
                autofill = "&autofill=true&username=" + username + "&email=" + email
            }
            autofill
        }
        return base + ending
    }

    /**
     * Shrinks the WebView to the minimized size and moves it next to the matching grip, then fades
     * that grip in; sizes default to 50 dp when the message leaves them out.
     */
    fun minimizePlayer(resizeMessage: ResizePlayerMessage, duration: Long, unitAction: (() -> Unit)?) {
        hideButtons(duration)
        EscsService.call("hideButton")

        // Only saves the soft-input mode when none is saved yet, so a mode saved by showModal is
        // kept.
        savedSoftInputMode = savedSoftInputMode ?: activity.window.attributes.softInputMode

        val webView = rootView.findViewById<View?>(R.id.escs_webview)
        webView?.let {
            val endWidth: Int = LayoutUtils.dpToPx(context, resizeMessage.minimizedWidth ?: 50)
            val endHeight: Int = LayoutUtils.dpToPx(context, resizeMessage.minimizedHeight ?: 50)
            val errorView = rootView.findViewById<View>(R.id.escs_webview_error)
            errorView.visibility = View.GONE
            val paddingX = webViewLayout?.paddingLeft ?: 0
            val paddingY = webViewLayout?.paddingTop ?: 0

            val heightAnimator = ValueAnimator.ofInt(webView.height, endHeight)
            heightAnimator.interpolator = DecelerateInterpolator(1f)
            heightAnimator.duration = duration
            heightAnimator.addUpdateListener { applyHeightOnUpdate(webView, heightAnimator, it) }
            heightAnimator.start()

            // Recording the time starts the one-second window in which adjustForSoftInput ignores
            // layout changes.
            lastResizeTimeMillis = System.currentTimeMillis()

            val widthAnimator = ValueAnimator.ofInt(webView.width, endWidth)
            widthAnimator.interpolator = DecelerateInterpolator(1f)
            widthAnimator.duration = duration

            widthAnimator.addUpdateListener { applyWidthOnUpdate(webView, widthAnimator, it) }

            var diffW = 0f
            var diffH = 0f

            // A wide minimized shape uses the horizontal grip, a tall or square one the vertical
            // grip; the offsets center the view on the grip across its 48 dp thickness and shift
            // it 35 dp along.
            val gripView: View? =
                if ((resizeMessage.minimizedWidth ?: 50) > (resizeMessage.minimizedHeight ?: 50)) {
                    diffW = LayoutUtils.dpToPx(context, 35).toFloat()
                    // Example: if endHeight is 150 px and 48 dp converts to 144 px, diffH is -75 +
                    // 72 = -3 px.
                    diffH = (-(endHeight / 2)).toFloat() + LayoutUtils.dpToPx(context, 48).toFloat() / 2
                    gripLayout?.findViewById(
                        R.id.escs_webView_grip_horizontal
                    )
                } else {
                    diffW = (-(endWidth / 2)).toFloat() + LayoutUtils.dpToPx(context, 48).toFloat() / 2
                    diffH = LayoutUtils.dpToPx(context, 35).toFloat()
                    gripLayout?.findViewById(
                        R.id.escs_webView_grip_vertical
                    )
                }
            // The cast requires the chosen grip to be a MovableImageGrip; its position and
            // hasMoved flag set the target.
            val grip = gripView as MovableImageGrip

            // Once the grip has been dragged, the layout's padding is subtracted so the view lands
            // on the grip's current spot.
            val moveX: ObjectAnimator = ObjectAnimator.ofFloat(
                webView,
                View.X,
                grip.x + diffW - if (grip.hasMoved) paddingX else 0
            ).apply {
                OvershootAnimations.setOvershootAndDuration(1f, this, duration)
            }
            moveX.addUpdateListener { webView.bringToFront() }
            moveX.start()
            val moveY = ObjectAnimator.ofFloat(
                webView,
                View.Y,
                grip.y + diffH - if (grip.hasMoved) paddingY else 0
            ).apply {
                OvershootAnimations.setOvershootAndDuration(1f, this, duration)
            }
            moveY.addUpdateListener { webView.bringToFront() }
            moveY.addListener(AnimatorEndListener(unitAction))
            moveY.start()
            // The grip starts transparent and is made visible before fading in, so it does not
            // flash at full opacity.
            grip.alpha = 0f
            grip.visibility = View.VISIBLE
            grip.animate().alpha(1f).setDuration(duration).start()

            // ResizeAnimationListener receives the grip, message and both offsets, so it can act
            // on them once the width animation ends.
            widthAnimator.addListener(ResizeAnimationListener(grip, resizeMessage, webView, diffW, this, diffH))
            widthAnimator.start()
        }
    }

    /**
     * Animates the WebView's translation to the message's x and y, treating missing values as 0.
     */
    fun moveWebView(message: MoveWebViewMessage, duration: Long, unitAction: (() -> Unit)?){
        val webView = rootView.findViewById<View?>(R.id.escs_webview)
        if (webView != null) {

            // The error view is hidden only for a real move; offsets within 0.1 of zero on both
            // axes leave it as it is.
            if ((Math.abs(message.x ?: 0f) > 0.1f) || (Math.abs(message.y ?: 0f) > 0.1f)) {
                rootView.findViewById<View>(R.id.escs_webview_error).visibility =
                    View.GONE
            }
            val translateX = ObjectAnimator.ofFloat(
                webView,
                View.TRANSLATION_X,
                message.x ?: 0f
            )
            OvershootAnimations.setOvershootAndDuration(1f, translateX, duration)
            translateX.addUpdateListener {
                webView.bringToFront()
            }
            translateX.start()
            val translateY = ObjectAnimator.ofFloat(
                webView,
                View.TRANSLATION_Y,
                message.y ?: 0f
            )
            OvershootAnimations.setOvershootAndDuration(1f, translateY, duration)
            translateY.addUpdateListener { webView.bringToFront() }
            translateY.addListener(AnimatorEndListener(unitAction))
            translateY.start()
        }
    }


    fun closeModalFromButton(v: View?) {closeModal(true)}

    /**
     * Static entry points used by the service event handlers and by the runnables posted from
     * handleMessage; each takes the EscsWebView instance it should act on.
     */
    companion object {
        /**
         * Forwards every activity result to the player controller first, then completes a pending
         * file chooser when the request code is 111.
         */
        @RequiresApi(Build.VERSION_CODES.KITKAT)
        fun onActivityResult(
            escsWebView: EscsWebView,
            payload: Map<String, Any?>
        ) {
            escsWebView.playerController.onActivityResult(
                payload["requestCode"] as Int,
                payload["resultCode"] as Int,
                payload["data"] as Intent?
            )
            // The payload must hold Int values under requestCode and resultCode, or these casts
            // throw.
            if ((payload["requestCode"] as Int) == 111 && escsWebView.fileChooserCallback != null) {
                if((payload["resultCode"] as Int) == Activity.RESULT_OK){
                    val dataString = (payload["data"] as Intent?)?.dataString
                    val result: Array<Uri>? = if(dataString != null){
                        arrayOf(Uri.parse(dataString))
                    }else{
                        null
                    }
                    // The callback is answered exactly once and then cleared, so the next chooser
                    // request can install a new one.
                    escsWebView.fileChooserCallback?.onReceiveValue(result)
                    escsWebView.fileChooserCallback = null
                } else {
                    // A cancelled or failed result answers with null, which tells the WebView no
                    // file was picked.
                    escsWebView.fileChooserCallback?.onReceiveValue(null)
                    escsWebView.fileChooserCallback = null
                }
            }
        }

        /**
         * Routes permission results by request code; codes other than 100 and 111 are ignored.
         */
        @RequiresApi(Build.VERSION_CODES.KITKAT)
        fun onRequestPermissionsResult(
            escsWebView: EscsWebView,
            payload: Map<String, Any?>
        ) {
            val requestCode = payload["requestCode"] as Int
            val grantResults = payload["grantResults"] as IntArray
            if (requestCode == 100) {
                // Only the first entry is checked; an empty result array counts as not granted.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    escsWebView.permissionGrantCallback(grantResults)
                }
            } else if (requestCode == 111) {
                escsWebView.playerController.onPermissionsResult()
            }
        }

        /**
         * Replaces params with the new state and reloads only when the rebuilt URL differs or the
         * reloadFlipper value changed.
         */
        fun onStateChanged(
            escsWebView: EscsWebView,
            payload: Map<String, Any>
        ) {
            val newFlipper = payload["reloadFlipper"] as? Boolean
            val currentFlipper = escsWebView.params["reloadFlipper"] as? Boolean
            // Both values missing also count as equal; a change from false to true forces a reload
            // even when the URL is unchanged.
            val flipperState = newFlipper == currentFlipper
            // A fresh copy is stored, so later changes to the payload map do not alter params.
            val newParams: MutableMap<String, Any> = LinkedHashMap<String, Any>()
            newParams.putAll(payload)
            escsWebView.params = newParams
            val newUrl = escsWebView.buildUrl(
                EscsService.config,
                escsWebView.params,
                escsWebView.currentSource
            )
            // A pending reload also suppresses the reload here, so an external page shown by
            // onUrlChanged is not replaced while unchanged.
            if ((escsWebView.currentUrl == newUrl || escsWebView.pendingReload) && flipperState) {
                return
            }
            escsWebView.reloadUrl(escsWebView.currentSource)
        }

        /**
         * Decides what a show-modal request displays: announcements first, then pressed
         * notifications, then plain notifications, then a plain show; the source is stored before
         * any of them.
         */
        fun onShowModal(
            self: EscsWebView,
            data: Map<String, Any?>
        ) {
            val source = data["source"]

            val announcement = data["announcement"]
            val notification = data["notification"]
            val notificationPressed = data["notificationPressed"]
            val mustForceReload = data["forceReload"]
            if (source != null) {
                self.currentSource = (source as String)
            }

            if (announcement != null) {
                // While the modal is open the request is queued whole and closeModal replays the
                // newest one later.
                if (self.modalOpen) {
                    self.pendingAnnouncements.add(data)
                    return
                }
                // An announcement without a url does not open the modal; only the button move is
                // requested.
                val url = data["url"] as String?
                if (url != null) {
                    self.updateUrlDeferred(url)
                }
                EscsService.call("moveButtonToTop", mapOf<String, Any>())
            } else {
                // A pressed notification always returns here; without a url nothing happens.
                if(notificationPressed != null){
                    val operation = data["url"] as String?
                    if(operation != null){
                        // URLs with the escsplayer: prefix are not navigated to; the whole string
                        // is posted to the page as a message.
                        if (operation.startsWith("escsplayer:")) {
                            val webView = self.rootView.findViewById<View>(R.id.escs_webview) as WebView
                            val jsPostMessageCommand = "window.postMessage('${
                                scriptJson(self, mapOf("escsPlayerMessage" to operation))
                            }', '${LayoutUtils.originOf(EscsService.config.playerBaseUrl)}');"
                            webView.evaluateJavascript(jsPostMessageCommand,null)
                        }else{
                            self.updateUrlDeferred(operation)
                            EscsService.call("moveButtonToTop", mapOf<String, Any>())
                        }
                    }
                    return
                }
                // Notifications follow the same queueing rule as announcements.
                if (notification != null) {
                    if (self.modalOpen) {
                        self.pendingNotifications.add(data)
                        return
                    }
                    // forceReload must be a Boolean when present, or the cast throws.
                    if (mustForceReload != null && (mustForceReload as Boolean)) {
                        self.reloadUrl(self.currentSource)
                    }
                    // A null URL makes onUrlChanged show the modal with the page already loaded.
                    self.updateUrlDeferred(null)
                    EscsService.call("moveButtonToTop", mapOf<String, Any>())
                } else {
                    // A plain show request without announcement or notification reloads only when
                    // forced and does not move the button.
                    if (mustForceReload != null && (mustForceReload as Boolean)) {
                        self.reloadUrl(self.currentSource)
                    }
                    self.updateUrlDeferred(null)
                }
            }
        }

        private fun notifyPlayerJoinTournament() {
            EscsService.call("onPlayerJoinTournament", mapOf())
        }

        private fun notifyShowModal() {
            EscsService.call("showModal", mapOf())
        }

        /**
         * Forwards the requested option list to the service, using an empty list when none is
         * given.
         */
        fun requestGameUserProfilePermissions(messageJson: WebViewMessage) {
            val payload = messageJson.requestGameUserProfilePermissions?.options ?: listOf()
            EscsService.call(
                "onRequestGameUserProfilePermissions", mapOf(
                    "payload" to payload
                )
            )
        }

        fun moveWebViewFromMessage(self: EscsWebView, messageJson: WebViewMessage){
            self.moveWebView(messageJson.moveWebView!!, 500, EmptyUnitAction)
        }

        /**
         * Tracks the minimized state before animating so handleMessage and adjustForSoftInput see
         * it immediately.
         */
        fun handleResizePlayer(self: EscsWebView, messageJson: WebViewMessage){
            val resizePlayer = messageJson.resizePlayer!!
            if (resizePlayer.minimized) {
                self.playerMinimized = true
                self.minimizePlayer(resizePlayer, 500, EmptyUnitAction)
            } else {
                self.playerMinimized = false
                self.hideWebView()
            }
        }

        fun closeModalFromMessage(self: EscsWebView){ self.closeModal(true) }

        /**
         * Clears the minimized state, restores the full size in 100 ms with the grip and layout
         * hidden, then schedules DelayedCloseModalTask 100 ms later on a Timer thread.
         */
        fun showPlayer(self: EscsWebView, messageJson: WebViewMessage, webView: WebView){
            self.playerMinimized = false
            self.hideWebView(true, 100)
            val timer = Timer()
            timer.schedule(DelayedCloseModalTask(webView, self), 100)
        }

        /**
         * Both tokens are stored as separate state updates; handleMessage guarantees neither is
         * null here.
         */
        fun forwardAuthTokens(messageJson: WebViewMessage){
            EscsService.call("updateState", mapOf<String, Any>("jwt" to messageJson.jwt!!))
            EscsService.call("updateState", mapOf<String, Any>("refresh" to messageJson.refresh!!))
        }

        /**
         * The join result is sent as JavaScript through a javascript: URL without a target origin.
         */
        fun postJoinResult(webView: WebView, self: EscsWebView, joinResult: PlayerJoinTournamentResultMessage){
            webView.loadUrl("javascript:(function f() { window.postMessage('${self.gson.toJson(joinResult)}'); } )()")
        }

        fun setWebAppStatus(webAppStatusMessage: WebViewAppStatusMessage) {
            EscsService.call("setWebAppStatus", mapOf<String, Any>("payload" to webAppStatusMessage))
        }

        /**
         * Same javascript: URL delivery as postJoinResult, but the JSON goes through scriptJson
         * first.
         */
        fun postPermissions(webView: WebView, self: EscsWebView, result: GameProfilePermissionsResponse){
            webView.loadUrl("javascript:(function f() { window.postMessage('${scriptJson(self, result)}'); } )()")
        }

        /**
         * A null URL reveals the already loaded page only when the modal is closed, the view is
         * attached and a game is known; a non-null URL always replaces the page.
         */
        fun onUrlChanged(self: EscsWebView, newUrl: String?) {
            if (!self.modalOpen && self.attached && self.params["game"] != null && newUrl == null) {
                self.webViewLayout?.visibility = View.VISIBLE
                self.modalOpen = true
                self.showModal(null, 500, BringToFrontAction(self))
                return
            }
            if (newUrl != null) {
                // Marks the page as external so closeModal reloads the URL built from params
                // afterwards.
                self.pendingReload = true
                self.currentUrl = newUrl
                self.showWebView()
            }
        }

        /**
         * Makes the WebView visible and loads currentUrl, which reloadUrl has just rebuilt.
         */
        fun loadUrlAfterReload(webView: WebView, self: EscsWebView) {
            webView.visibility = View.VISIBLE
            webView.loadUrl(self.currentUrl)
        }

        /**
         * Reloads the current page in place without rebuilding the URL.
         */
        fun reloadWebView(webView: WebView) {
            webView.visibility = View.VISIBLE
            webView.reload()
        }

        /** JSON for a single-quoted script string: backslashes doubled, so the page gets it unchanged. */
        fun scriptJson(self: EscsWebView, value: Any): String =
            self.gson.toJson(value).replace("\\", "\\\\")

        /**
         * Runs the script with no result callback, so any return value of the script is discarded.
         */
        fun evaluateJs(webView: WebView, jsPostMessageCommand: String) {
            webView.evaluateJavascript(jsPostMessageCommand, null)
        }

        /**
         * Fits the WebView above the keyboard when the shared resizeViewOnSoftInput flag is
         * enabled, skipping the second after a minimize, a minimized player and the layout pass
         * caused by its own previous change.
         */
        fun adjustForSoftInput(self: EscsWebView, webView: WebView) {
            val resizeBehaviour = EscsService.getSharedState()["resizeViewOnSoftInput"] as BehaviourFlag?
            if (resizeBehaviour != null && resizeBehaviour.enabled && System.currentTimeMillis() - 1000 > self.lastResizeTimeMillis && !self.playerMinimized && !self.softInputResizing) {
                // The visible frame excludes the keyboard, so its bottom edge rises when the
                // keyboard opens.
                val r = Rect()

                val rootView = self.rootView
                rootView.getWindowVisibleDisplayFrame(r)

                val screenHeight = rootView.rootView.height
                // Example: a 2400 px tall root with a visible frame ending at 1500 gives 900,
                // which exceeds 15% (360), so the keyboard counts as shown.
                val heightDifference = screenHeight - r.bottom

                // Set before changing layout params so the layout pass this change triggers lands
                // in the reset branch at the end instead.
                self.softInputResizing = true

                if (heightDifference > screenHeight * 0.15) {
                    // Keyboard is shown
                    val coordinates = IntArray(2)
                    webView.getLocationOnScreen(coordinates)
                    // Continuing the example, a WebView whose top is at 300 on screen gets height
                    // 1500 - 300 = 1200.
                    val webViewBottom = r.bottom - coordinates[1]
                    // A WebView starting below the visible frame keeps its height.
                    if (webViewBottom > 0) {
                        val params = webView.layoutParams
                        // Ensure the WebView's bottom aligns with the window's bounds considering the keyboard
                        params.height = webViewBottom
                        webView.layoutParams = params
                    }
                } else {
                    // Keyboard is hidden, reset the WebView's height
                    val params = webView.layoutParams
                    // MATCH_PARENT lets the WebView fill its parent again once the keyboard is
                    // gone.
                    params.height = RelativeLayout.LayoutParams.MATCH_PARENT
                    webView.layoutParams = params
                }
            } else if (self.softInputResizing) {
                // Clears the flag on the pass after a resize, so the following layout change is
                // handled again.
                self.softInputResizing = false
            }
        }

        /**
         * Update listener body for height animations: writes the animated Int into the layout
         * params and requests a layout; the Animator argument is unused.
         */
        fun applyHeightOnUpdate(
            v: View,
            va: ValueAnimator,
            it: Animator
        ){
            val params = v.layoutParams
            params.height = va.animatedValue as Int
            v.requestLayout()
        }

        /**
         * Width counterpart of applyHeightOnUpdate, used by the same resize animations.
         */
        fun applyWidthOnUpdate(
            v: View,
            va: ValueAnimator,
            it: Animator
        ) {
            val params = v.layoutParams
            params.width = va.animatedValue as Int
            v.requestLayout()
        }
    }
}
