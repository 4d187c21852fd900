package com.quaviro.sled.animate;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

/** A "no" shake: the view swings left and right, less each time. */
public class ShakeAnimator extends BaseViewAnimator {
    @Override
    public void prepare(View target) {
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0));
    }
}
