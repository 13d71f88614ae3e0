/*
 * Mirrors the host activity's pause state onto the web view, so that network errors arriving while
 * paused can be deferred. A resume clears the flag and runs any reload that a deferred error
 * requested. The other lifecycle callbacks do nothing.
 */
package escs.webview.support

import android.app.Activity
import android.app.Application
import android.os.Bundle
import io.nornevo.android.webview.EscsWebView

/**
 * Lifecycle callbacks listener tracking whether the app is in the background
 */
data class ActivityLifecycleListener(private val webView: EscsWebView) : Application.ActivityLifecycleCallbacks  {



    override fun onActivityPaused(activity: Activity) {

        webView.isPaused = true

    }

    override fun onActivityResumed(activity: Activity) {

        webView.isPaused = false

        if (webView.needsNetworkReload) {

            webView.reloadUrl("network_background")
            // The request is cleared after the reload so that a later resume does not reload
            // again.
            webView.needsNetworkReload=false

        }

    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }
}
