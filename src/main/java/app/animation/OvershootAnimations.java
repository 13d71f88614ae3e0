/*
 * Static helper that gives an ObjectAnimator an OvershootInterpolator with the given tension and a
 * duration in milliseconds; it does not start the animator.
 */
package app.animation;

import android.animation.ObjectAnimator;
import android.view.animation.OvershootInterpolator;

public abstract class OvershootAnimations {

    public static void setOvershootAndDuration(float overshoot,
                                               ObjectAnimator animationLayout, long duration) {
        animationLayout
                .setInterpolator(new OvershootInterpolator(overshoot));
        animationLayout.setDuration(duration);
    }
}
