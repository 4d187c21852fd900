/*
 * Mask whose hole is a rectangle the caller supplies in the view's own coordinates; until one is
 * set, the whole view stays covered.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

public class HollowRectMaskView extends HollowMaskAbstractView {

    /**
     * Held by reference, so changing the same Rect object later alters the hole on the next draw.
     */
    protected Rect hollowRect;

    public HollowRectMaskView(Context context) {
        super(context);
    }

    public HollowRectMaskView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HollowRectMaskView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HollowRectMaskView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    void hollowDraw(Canvas canvas, Paint transparentPaint) {
        if(hollowRect != null) {
            canvas.drawRect(hollowRect, transparentPaint);
        }
    }

    public Rect getHollowRect() {
        return hollowRect;
    }

    /**
     * No redraw is triggered; pass null to remove the hole.
     */
    public void setHollowRect(Rect hollowRect) {
        this.hollowRect = hollowRect;
    }

}
