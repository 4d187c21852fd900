/*
 * Plays X and Y scale animations together: the target grows from 0 to 1, overshoots to 1.1, then
 * settles back at 1.
 */
package com.quaviro.sled.animate;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class ScaleShowAnimator extends BaseViewAnimator {
    @Override
    public void prepare(View target) {
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "scaleY",0, 1,1.1f, 1),
                ObjectAnimator.ofFloat(target, "scaleX", 0, 1, 1.1f, 1)
        );
    }
}
