// Stand-in for android-wheel's WheelView: draws the adapter's items around the current one, which
// sits in the middle row between two lines; dragging moves one item per row height (wrapping
// around when cyclic) and tells the changing listeners.
package bingo.touch.newcore.plugins.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {
    private WheelViewAdapter adapter;
    private int visibleItems = 5;
    private int currentItem;
    private boolean cyclic;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Paint linePaint = new Paint();
    private float dragStart;
    private int rowHeight;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(2);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    public void setCurrentItem(int index, boolean animated) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) return;
        if (cyclic) index = ((index % count) + count) % count;
        else if (index < 0 || index >= count) return;
        if (index == currentItem) return;
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener l : new ArrayList<>(changingListeners)) l.onChanged(this, old, index);
        invalidate();
    }

    private View item(int index) {
        int count = adapter.getItemsCount();
        if (cyclic && count > 0) index = ((index % count) + count) % count;
        View v = index >= 0 && index < count ? adapter.getItem(index, null, null) : null;
        return v != null ? v : adapter.getEmptyItem(null, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        rowHeight = 0;
        if (adapter != null && adapter.getItemsCount() > 0) {
            View v = item(currentItem);
            v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            width = v.getMeasuredWidth();
            rowHeight = v.getMeasuredHeight();
        }
        if (rowHeight == 0) rowHeight = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(rowHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null || rowHeight == 0) return;
        int top = (getHeight() - rowHeight) / 2;
        for (int i = -visibleItems / 2 - 1; i <= visibleItems / 2 + 1; i++) {
            View v = item(currentItem + i);
            v.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
            v.layout(0, 0, getWidth(), rowHeight);
            canvas.save();
            canvas.translate(0, top + i * rowHeight);
            v.draw(canvas);
            canvas.restore();
        }
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + rowHeight, getWidth(), top + rowHeight, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || rowHeight == 0) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragStart = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int steps = (int) ((event.getY() - dragStart) / rowHeight);
            if (steps != 0) {
                setCurrentItem(currentItem - steps);
                dragStart += steps * rowHeight;
            }
        }
        return true;
    }
}
