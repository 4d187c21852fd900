/*
 * Draws a translucent overlay with holes cut into it. onDraw fills the whole canvas with
 * maskColor, then passes a CLEAR-mode paint to the subclass's hollowDraw, so whatever shape the
 * subclass draws becomes fully transparent. Every constructor runs initialize before any drawing.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public abstract class HollowMaskAbstractView extends View {

    private Paint transparentPaint;
    /**
     * ARGB value with alpha 0x55 over white, a light translucent veil.
     */
    private int maskColor = 0x55ffffff;

    public HollowMaskAbstractView(Context context) {
        super(context);
        initialize();
    }

    public HollowMaskAbstractView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public HollowMaskAbstractView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public HollowMaskAbstractView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    protected void initialize(){
        setWillNotDraw(false);
        // CLEAR needs an offscreen layer to erase into; without one, the cleared shape can render
        // black instead of see-through.
        setLayerType(LAYER_TYPE_HARDWARE, null);
        transparentPaint = new Paint();
        transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(maskColor);
        hollowDraw(canvas, transparentPaint);
    }

    /**
     * Does not invalidate; the new color shows on the next redraw.
     */
    public void setMaskColor(int color){
        this.maskColor = color;
    }

    abstract void hollowDraw(Canvas canvas, Paint paint);
}
