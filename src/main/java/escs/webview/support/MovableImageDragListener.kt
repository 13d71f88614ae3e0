package escs.webview.support

import android.view.View
import io.nornevo.android.webview.EscsWebView
import kotlin.jvm.internal.Ref

/**
 * Moves the view by the grip's offset, relative to the stored position and the layout padding
 */
class MovableImageDragListener(
    private val view: View,
    private val xRef: Ref.FloatRef,
    private val webView: EscsWebView,
    private val yRef: Ref.FloatRef
) : (Float, Float) -> Unit {

    override fun invoke(deltaX:Float,deltaY:Float) {


        if (deltaX>0) view.x=deltaX+xRef.element-(webView.webViewLayout?.paddingLeft?:0);
        if (deltaY>0) view.y=deltaY+yRef.element-(webView.webViewLayout?.paddingTop?:0);


    }
}
