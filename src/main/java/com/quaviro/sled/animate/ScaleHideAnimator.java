/*
 * Plays X and Y scale animations together on the target: it swells from 1 to 1.1, returns to 1,
 * then shrinks to 0.
 */
package com.quaviro.sled.animate;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class ScaleHideAnimator extends BaseViewAnimator {
    @Override
    public void prepare(View target) {
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "scaleY", 1,1.1f, 1, 0),
                ObjectAnimator.ofFloat(target, "scaleX",1,1.1f, 1, 0)
        );
    }
}
