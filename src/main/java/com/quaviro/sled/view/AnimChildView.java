package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** A layer of a guide page whose children come in as it appears: fading in and/or growing to full size. */
public class AnimChildView extends FrameLayout {
    public static final long DURATION = 600;
    protected boolean alpha, scaleX, scaleY;

    public AnimChildView(Context context) {
        super(context);
    }

    public AnimChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAlpha(boolean alpha) {
        this.alpha = alpha;
    }

    public void setScaleX(boolean scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(boolean scaleY) {
        this.scaleY = scaleY;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (alpha)
                child.setAlpha(0f);
            if (scaleX)
                child.setScaleX(0.6f);
            if (scaleY)
                child.setScaleY(0.6f);
            child.animate().alpha(1f).scaleX(1f).scaleY(1f).setStartDelay(i * 100L).setDuration(DURATION).start();
        }
    }
}
