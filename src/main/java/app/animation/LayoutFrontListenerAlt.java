/*
 * Animation listener that brings the stored RelativeLayout to the front of its parent at the end
 * of an animation; the other three callbacks are empty.
 */
package app.animation;

import android.animation.Animator;
import android.widget.RelativeLayout;

public final class LayoutFrontListenerAlt implements Animator.AnimatorListener {
    public final RelativeLayout layout;

    public LayoutFrontListenerAlt(RelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Android calls onAnimationEnd after a cancel as well, so the layout is raised even if the
        // animation was stopped early.
        layout.bringToFront();
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
