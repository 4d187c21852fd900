package com.quaviro.sled.animate;

import android.view.View;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;

/** Plays a BaseViewAnimator: AnimHelper.with(animator).duration(ms).interpolate(i).withListener(l).playOn(view). */
public class AnimHelper {
    protected final BaseViewAnimator animator;

    protected AnimHelper(BaseViewAnimator animator) {
        this.animator = animator;
    }

    public static AnimHelper with(BaseViewAnimator animator) {
        return new AnimHelper(animator);
    }

    public AnimHelper duration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    /** The timing curve; null keeps the default. */
    public AnimHelper interpolate(Interpolator interpolator) {
        if (interpolator != null)
            animator.getAnimatorAgent().setInterpolator(interpolator);
        return this;
    }

    public AnimHelper withListener(Animator.AnimatorListener listener) {
        animator.addAnimatorListener(listener);
        return this;
    }

    public BaseViewAnimator playOn(View target) {
        animator.animate(target);
        return animator;
    }
}
