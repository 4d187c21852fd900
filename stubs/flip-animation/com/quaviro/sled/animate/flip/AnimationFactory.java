// Stand-in for AndroidFlipAnimation's AnimationFactory: turns a ViewFlipper to its next child
// with a card flip around the vertical axis.
package com.quaviro.sled.animate.flip;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ViewFlipper;

public class AnimationFactory {
    public enum FlipDirection {
        LEFT_RIGHT, RIGHT_LEFT
    }

    private static final long HALF_DURATION = 250;

    public static void flipTransition(ViewFlipper flipper, FlipDirection direction) {
        float sign = direction == FlipDirection.LEFT_RIGHT ? 1 : -1;
        float cx = flipper.getWidth() / 2f, cy = flipper.getHeight() / 2f;
        Animation out = new Flip(0, 90 * sign, cx, cy);
        out.setInterpolator(new AccelerateInterpolator());
        Animation in = new Flip(-90 * sign, 0, cx, cy);
        in.setInterpolator(new DecelerateInterpolator());
        in.setStartOffset(HALF_DURATION);
        flipper.setOutAnimation(out);
        flipper.setInAnimation(in);
        flipper.showNext();
    }

    private static class Flip extends Animation {
        private final float from, to, cx, cy;
        private final Camera camera = new Camera();

        Flip(float from, float to, float cx, float cy) {
            this.from = from;
            this.to = to;
            this.cx = cx;
            this.cy = cy;
            setDuration(HALF_DURATION);
            setFillAfter(false);
        }

        @Override
        protected void applyTransformation(float t, Transformation transformation) {
            float degrees = from + (to - from) * t;
            Matrix matrix = transformation.getMatrix();
            camera.save();
            camera.rotateY(degrees);
            camera.getMatrix(matrix);
            camera.restore();
            matrix.preTranslate(-cx, -cy);
            matrix.postTranslate(cx, cy);
            transformation.setAlpha(Math.abs(degrees) >= 89 ? 0f : 1f);
        }
    }
}
