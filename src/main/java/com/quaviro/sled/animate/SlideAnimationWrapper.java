/*
 * Slides a view open or closed by animating its layout height between 0 and the height measured at
 * its first layout. setViewBeforeLayout must be called first, because it stores the view and
 * records the full height that show and hide depend on.
 */
package com.quaviro.sled.animate;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.nineoldandroids.animation.ValueAnimator;

public class SlideAnimationWrapper {
    protected View targetView;
    protected int height;

    public void setViewBeforeLayout(final View targetView, final boolean isShow)
    {
        this.targetView = targetView;
        targetView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // The listener removes itself, so the height is captured only once, at the first
                // layout. When starting hidden, the view is then collapsed to 0.
                targetView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                height = targetView.getHeight();
                if(!isShow){
                    ViewGroup.LayoutParams lp = targetView.getLayoutParams();
                    lp.height = 0;
                    targetView.setLayoutParams(lp);
                }
            }
        });
    }

    public void show(){
        final ViewGroup.LayoutParams lp = targetView.getLayoutParams();
        // Nothing happens when the view is already at full height. Otherwise the animation always
        // starts from 0 and runs for 300 ms, whatever the current height.
        if(lp.height == height)
            return ;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, height).setDuration(300);
        valueAnimator.start();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lp.height = (int)valueAnimator.getAnimatedValue();
                targetView.setLayoutParams(lp);
            }
        });
    }

    public void hide(){
        final ViewGroup.LayoutParams lp = targetView.getLayoutParams();
        // Hiding always runs from the recorded full height down to 0.
        if(lp.height == 0)
            return;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(height, 0).setDuration(300);
        valueAnimator.start();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lp.height = (int)valueAnimator.getAnimatedValue();
                targetView.setLayoutParams(lp);
            }
        });
    }
}
