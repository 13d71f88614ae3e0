/*
 * Animation listener that brings the held view to the front once the animation ends, and does
 * nothing on the other three events.
 */
package app.animation;

import android.animation.Animator;
import android.view.View;

public final class FourthViewFrontListener implements Animator.AnimatorListener {
    public final View view;

    public FourthViewFrontListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Android calls onAnimationEnd after a cancel too, so the view is raised whether or not
        // the animation completed.
        view.bringToFront();
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
