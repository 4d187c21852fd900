package com.quaviro.sled.empty.listener;

import android.view.animation.Animation;

/** A view animation listener that does nothing; subclasses override the events they want. */
public class EmptyAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
