package com.quaviro.sled.view.pull;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** The pull hint of the extend header: one dot that spreads into three as the pull goes on (percent 0 to 1). */
public class ExpendPoint extends View {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float percent;

    public ExpendPoint(Context context) {
        this(context, null);
    }

    public ExpendPoint(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF999999);
    }

    public void setPercent(float percent) {
        this.percent = Math.max(0f, Math.min(1f, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(getWidth() / 12f, getHeight() / 2f) * (0.5f + percent / 2);
        float spread = getWidth() / 3f * percent;
        canvas.drawCircle(cx, cy, radius, paint);
        if (percent > 0) {
            canvas.drawCircle(cx - spread, cy, radius * percent, paint);
            canvas.drawCircle(cx + spread, cy, radius * percent, paint);
        }
    }
}
