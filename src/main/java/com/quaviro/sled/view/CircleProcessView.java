/*
 * Draws a circular progress indicator: a thin circle, a thicker arc that starts at the top and
 * grows clockwise with progress, and a small filled square in the centre. Progress and colour are
 * plain fields, and each setter calls invalidate to redraw.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.util.UnitConverter;

public class CircleProcessView extends View {
    private Paint paint;
	private int color = ATCompileUtil.ATColor.COMMON_BG;
    private int process;// 圆弧进度, 0 - 100
    private Context context;
    public CircleProcessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint = new Paint();
        initialize();
    }

    public CircleProcessView(Context context) {
        this(context, null);
    }

    private void initialize() {
        process = 0;
        paint.setAntiAlias(true); // 设置画笔为抗锯齿
        paint.setColor(color); // 设置画笔颜色
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The centre comes from the width only and is used for both axes, so the drawing assumes a
        // square view.
        int center = getWidth() / 2; // 获取圆心的x坐标
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        canvas.drawCircle(center, center, UnitConverter.dip2px(context,14), paint);
        paint.setStrokeWidth(5);
        // Each percent is 3.6 degrees, so progress 25 sweeps 90 degrees from -90 (the top) to 0
        // (the right side).
        canvas.drawArc(new RectF(4, 4, getWidth() - 5, getHeight() - 5), -90, 3.6f * process, false, paint); // 根据进度画圆弧
        paint.setStyle(Paint.Style.FILL);
        // A 10 px square centred on the midpoint, drawn with the fill style.
        canvas.drawRect(new RectF(center - 5, center - 5, center + 5, center + 5), paint);
        super.onDraw(canvas);
    }
	/**
	 * 需要显示的圆弧进度，百分比传递，比如23%则传入23
	 */
    public int getProcess() {
        return process;
    }
    
    /**
     * 需要显示的圆弧进度，百分比传递，比如23%则传入23
     */
    public void setProcess(int process) {
        this.process = process;
        invalidate();
    }
    
    public int getColor() {
		return color;
	}

	/**
	 * The paint is updated too, because onDraw uses the paint's colour rather than this field.
	 */
	public void setColor(int color) {
		this.color = color;
		paint.setColor(color);
		invalidate();
	}
}
