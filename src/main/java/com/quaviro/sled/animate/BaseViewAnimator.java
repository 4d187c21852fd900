package com.quaviro.sled.animate;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;

/** An animation of a view: subclasses put their animators into the agent in prepare. */
public abstract class BaseViewAnimator {
    public static final long DURATION = 1000;

    protected AnimatorSet animatorAgent = new AnimatorSet();
    protected long duration = DURATION;

    public abstract void prepare(View target);

    public AnimatorSet getAnimatorAgent() {
        return animatorAgent;
    }

    public BaseViewAnimator setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public BaseViewAnimator addAnimatorListener(Animator.AnimatorListener listener) {
        animatorAgent.addListener(listener);
        return this;
    }

    public void animate(View target) {
        prepare(target);
        animatorAgent.setDuration(duration);
        animatorAgent.start();
    }
}
