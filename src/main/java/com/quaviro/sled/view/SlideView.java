package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children side by side (a child as wide as its layout asks, match_parent meaning this view's width)
 * and shows one at a time by sliding: setCurrentItem or a horizontal drag, which snaps to the nearest child.
 * Index i scrolls to child i's left edge, held to the end of the last child.
 */
public class SlideView extends ViewGroup {
    public static final int DEFAULT_DURATION = 250;

    /** Hears the shown child change. */
    public abstract static class OnSlideListener {
        protected void onIndexChanged(int curIndex, int preIndex) {
        }
    }

    protected final Scroller scroller;
    protected final int touchSlop;
    protected int current;
    protected boolean canDrag = true;
    protected OnSlideListener listener;
    protected float downX, lastX;
    protected boolean dragging;
    protected VelocityTracker velocityTracker;

    public SlideView(Context context) {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setListener(OnSlideListener listener) {
        this.listener = listener;
    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, DEFAULT_DURATION);
    }

    /** A null duration slides in the default time. */
    public void setCurrentItem(int index, Integer duration) {
        if (duration == null)
            duration = DEFAULT_DURATION;
        int count = getChildCount();
        if (count == 0)
            return;
        index = Math.max(0, Math.min(index, count - 1));
        int target = scrollOf(index);
        scroller.forceFinished(true);
        if (duration <= 0 || getWidth() == 0) {
            scrollTo(target, 0);
        } else {
            scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, duration);
            postInvalidateOnAnimation();
        }
        int pre = current;
        current = index;
        if (pre != index && listener != null)
            listener.onIndexChanged(index, pre);
    }

    protected int maxScroll() {
        int count = getChildCount();
        return count == 0 ? 0 : Math.max(0, getChildAt(count - 1).getRight() - getWidth());
    }

    protected int scrollOf(int index) {
        return Math.min(getChildAt(index).getLeft(), maxScroll());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            int childWidthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : lp.width == LayoutParams.MATCH_PARENT ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(maxHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
        if (getChildCount() > 0 && scroller.isFinished())
            scrollTo(scrollOf(Math.min(current, getChildCount() - 1)), 0);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canDrag)
            return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    lastX = ev.getX();
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canDrag)
            return super.onTouchEvent(ev);
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                downX = lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (lastX - ev.getX());
                lastX = ev.getX();
                scrollTo(Math.max(0, Math.min(getScrollX() + dx, maxScroll())), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                setCurrentItem(snapIndex(velocity));
                return true;
        }
        return true;
    }

    /** The child to settle on: a fling moves one child its way, else the nearest child. */
    protected int snapIndex(float velocity) {
        int fling = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity() * 4;
        if (velocity < -fling)
            return Math.min(current + 1, getChildCount() - 1);
        if (velocity > fling)
            return Math.max(current - 1, 0);
        int best = 0;
        for (int i = 1; i < getChildCount(); i++) {
            if (Math.abs(scrollOf(i) - getScrollX()) < Math.abs(scrollOf(best) - getScrollX()))
                best = i;
        }
        return best;
    }
}
