/*
 * Animation listener that, when an animation ends, first runs the supplied callback and then
 * raises the RelativeLayout above its siblings; start, cancel and repeat events are ignored.
 */
package app.animation;

import android.animation.Animator;
import android.widget.RelativeLayout;

import kotlin.jvm.functions.Function0;

public final class CallbackLayoutFrontListener implements Animator.AnimatorListener {
    public final Function0 callback;
    public final RelativeLayout layout;

    public CallbackLayoutFrontListener(Function0 callback, RelativeLayout layout) {
        this.callback = callback;
        this.layout = layout;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The callback runs before bringToFront, so if it throws, the layout is never raised.
        callback.invoke();
        layout.bringToFront();
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
