/*
 * Reveals the error overlay in the web view's root layout once an animation finishes.
 */
package escs.webview.support

import android.view.View
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import io.nornevo.android.R
import io.nornevo.android.webview.EscsWebView

/**
 * Animation listener that shows the error view when the animation ends, unless [hasError] is set
 */
class ErrorViewAnimationListener(private val webView: EscsWebView, private val hasError : Boolean) : AnimatorListenerAdapter()  {

    override fun onAnimationEnd(animation: Animator) {

        // The overlay is shown only when the flag given at construction is false; with true, the
        // end of the animation changes nothing.
        if (!hasError) webView.rootView.findViewById<View>(R.id.escs_webview_error).visibility=View.VISIBLE


    }
}
