/*
 * Fades views in and out with alpha animations. show makes the view visible at once and fades it
 * from transparent to opaque. hide fades it out and relies on HideAnimationListener to set
 * INVISIBLE when the fade ends.
 */
package com.quaviro.sled.animate;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.quaviro.sled.empty.listener.EmptyAnimationListener;

public class AnimationUtil {

    public static void show(View view, long duration, Animation.AnimationListener listener) {
        view.clearAnimation();
        view.setVisibility(View.VISIBLE);
        AlphaAnimation an = new AlphaAnimation(0.0f, 1.0f);
        an.setDuration(duration);
        if (listener != null)
            an.setAnimationListener(listener);
        view.startAnimation(an);
    }

    public static void hide(View view, long duration, HideAnimationListener listener) {

        // Views that are already hidden are left alone. The listener is never attached, so none of
        // its callbacks fire.
        if (view.getVisibility() == View.INVISIBLE || view.getVisibility() == View.GONE) {
            return;
        }

        view.clearAnimation();
        AlphaAnimation an = new AlphaAnimation(1.0f, 0.0f);
        an.setDuration(duration);
        if (listener == null)
            listener = new HideAnimationListener();
        listener.setView(view);
        an.setAnimationListener(listener);
        view.startAnimation(an);
    }

    public static class HideAnimationListener extends EmptyAnimationListener {
        protected View view;

        @Override
        public void onAnimationEnd(Animation animation) {
            super.onAnimationEnd(animation);
            // The view is hidden only if this fade is still its current animation. A show started
            // before the fade ended therefore keeps the view visible.
            if (view.getAnimation() == animation) {
                view.clearAnimation();
                view.setVisibility(View.INVISIBLE);
            }
        }

        public void setView(View view) {
            this.view = view;
        }
    }

}
