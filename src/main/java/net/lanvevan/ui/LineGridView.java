package net.lanvevan.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
<<<<<<< HEAD
 * A GridView that shows all its rows at once (it sits in a ScrollView) and draws thin lines between its cells.
 */
public class LineGridView extends GridView {
    private boolean mHasLine = true;
    private final Paint mLinePaint = new Paint();
=======
 * A grid whose cells are parted by thin lines (unless turned off).
 */
public class LineGridView extends GridView {
    protected final Paint linePaint = new Paint();
    protected boolean hasLine = true;
>>>>>>> apps

    public LineGridView(Context context) {
        this(context, null);
    }

    public LineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
<<<<<<< HEAD
        mLinePaint.setColor(0xFFE5E5E5);
        mLinePaint.setStrokeWidth(1);
    }

    public void setHasLine(boolean hasLine) {
        mHasLine = hasLine;
=======
        linePaint.setColor(0xFFE0E0E0);
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
    }

    public void setHasLine(boolean hasLine) {
        this.hasLine = hasLine;
>>>>>>> apps
        invalidate();
    }

    @Override
<<<<<<< HEAD
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // as tall as all its rows, so the enclosing ScrollView scrolls them
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int columns = getNumColumns();
        if (!mHasLine || columns <= 0)
            return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // a line right of every cell but the last of its row, and one under every cell
            if ((i + 1) % columns != 0)
                canvas.drawLine(child.getRight(), child.getTop(), child.getRight(), child.getBottom(), mLinePaint);
            canvas.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), mLinePaint);
=======
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!hasLine) return;
        for (int i = 0; i < getChildCount(); i++) {
            View cell = getChildAt(i);
            canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), linePaint);
            canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), linePaint);
>>>>>>> apps
        }
    }
}
