/*
 * Mask whose hole is a circle centred in the view, with a radius of 400 pixels unless
 * setCircularRadius changes it.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

public class HollowMaskView extends HollowMaskAbstractView{

    private int circularRadius = 400;

    public HollowMaskView(Context context) {
        super(context);
    }

    public HollowMaskView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HollowMaskView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HollowMaskView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Stored only; call invalidate for the change to appear.
     */
    public void setCircularRadius(int circularRadius) {
        this.circularRadius = circularRadius;
    }

    @Override
    void hollowDraw(Canvas canvas, Paint mPaint) {
        // Integer halves of the size give the centre, e.g. a 1080x1920 view clears a circle around
        // (540, 960).
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, circularRadius, mPaint);
    }
}
