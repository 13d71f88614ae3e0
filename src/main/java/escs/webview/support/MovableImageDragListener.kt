/*
 * Repositions a view from the drag offsets the grip reports.
 */
package escs.webview.support

import android.view.View
import io.nornevo.android.webview.EscsWebView

/**
 * Moves the view by the grip's offset, relative to the stored position and the layout padding
 */
class MovableImageDragListener(
    private val view: View,
    private val xRef: Float,
    private val webView: EscsWebView,
    private val yRef: Float
) : (Float, Float) -> Unit {

    override fun invoke(deltaX:Float,deltaY:Float) {


        // Offsets of zero or less leave the axis unchanged. For example, deltaX 100, xRef 20 and
        // left padding 16 set x to 104; with no layout the padding counts as 0.
        if (deltaX>0) view.x=deltaX+xRef-(webView.webViewLayout?.paddingLeft?:0)
        if (deltaY>0) view.y=deltaY+yRef-(webView.webViewLayout?.paddingTop?:0)


    }
}
