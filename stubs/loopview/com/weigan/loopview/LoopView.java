// Stand-in for the LoopView library: a vertical picker that draws its items with the selected one
// in the middle row; dragging moves the selection one row per item height.
package com.weigan.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LoopView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> items = new ArrayList<>();
    private int visibleCount = 5;
    private int selected;
    private float dragStart, dragOffset;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setItems(List<String> items) {
        this.items.clear();
        this.items.addAll(items);
        selected = Math.min(selected, Math.max(0, items.size() - 1));
        invalidate();
    }

    public void setItemsVisibleCount(int count) {
        visibleCount = count % 2 == 0 ? count + 1 : count;
        requestLayout();
    }

    public void setInitPosition(int position) {
        if (position >= 0 && (items.isEmpty() || position < items.size())) selected = position;
        invalidate();
    }

    public int getSelectedItem() {
        return selected;
    }

    private float rowHeight() {
        return paint.getTextSize() * 2.2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (rowHeight() * visibleCount), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight(), middle = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, middle - row / 2, getWidth(), middle - row / 2, paint);
        canvas.drawLine(0, middle + row / 2, getWidth(), middle + row / 2, paint);
        for (int i = -visibleCount / 2; i <= visibleCount / 2; i++) {
            int index = selected + i;
            if (index < 0 || index >= items.size()) continue;
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            float y = middle + i * row + dragOffset - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(items.get(index), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragStart = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                dragOffset = event.getY() - dragStart;
                int steps = (int) (dragOffset / rowHeight());
                if (steps != 0) {
                    selected = Math.max(0, Math.min(items.size() - 1, selected - steps));
                    dragStart += steps * rowHeight();
                    dragOffset = event.getY() - dragStart;
                }
                break;
            default:
                dragOffset = 0;
        }
        invalidate();
        return true;
    }
}
