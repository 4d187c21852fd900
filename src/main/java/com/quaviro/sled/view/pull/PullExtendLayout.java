package com.quaviro.sled.view.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * A column whose first child, an ExtendLayout header, hides above the top; pulling the content down brings it
 * out (scrollY goes negative), and letting go leaves it open at its list height or closes it.
 */
public class PullExtendLayout extends LinearLayout implements IPullToExtend {
    protected ExtendLayout header;
    protected boolean pullRefreshEnabled = true;
    protected boolean pullLoadEnabled;
    protected final Scroller scroller;
    protected final int touchSlop;
    protected float lastY;
    protected boolean pulling;

    public PullExtendLayout(Context context) {
        this(context, null);
    }

    public PullExtendLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0 && getChildAt(0) instanceof ExtendLayout)
            header = (ExtendLayout) getChildAt(0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The header sits above the top edge, out of sight until pulled.
        if (header != null) {
            int headerHeight = header.getHeight();
            header.offsetTopAndBottom(-header.getTop() - headerHeight);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != header)
                    child.offsetTopAndBottom(-headerHeight);
            }
        }
    }

    @Override
    public boolean isPullRefreshEnabled() {
        return pullRefreshEnabled;
    }

    @Override
    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    @Override
    public boolean isPullLoadEnabled() {
        return pullLoadEnabled;
    }

    @Override
    public void setPullLoadEnabled(boolean enabled) {
        pullLoadEnabled = enabled;
    }

    @Override
    public ExtendLayout getHeaderExtendLayout() {
        return header;
    }

    @Override
    public ExtendLayout getFooterExtendLayout() {
        return null;
    }

    protected void pullTo(int y) {
        scrollTo(0, y);
        if (header == null)
            return;
        int pulled = -y;
        if (pulled <= 0)
            header.setState(IExtendLayout.State.RESET);
        else if (pulled < header.getContentSize())
            header.setState(IExtendLayout.State.startShowList);
        else if (pulled < header.getListSize())
            header.setState(IExtendLayout.State.beyondListHeight);
        else
            header.setState(IExtendLayout.State.arrivedListHeight);
        header.onPull(y);
    }

    /** Scrolls to y (negative shows the header), smoothly. */
    public void smoothScrollTo(int y) {
        scroller.forceFinished(true);
        scroller.startScroll(0, getScrollY(), 0, y - getScrollY(), 250);
        postInvalidateOnAnimation();
    }

    /** Closes the header at once. */
    public void hideHeaderLayout() {
        scroller.forceFinished(true);
        pullTo(0);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            pullTo(scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    protected boolean contentAtTop() {
        View content = getChildCount() > 1 ? getChildAt(1) : null;
        return content == null || !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!pullRefreshEnabled || header == null)
            return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                if (Math.abs(dy) > touchSlop && (getScrollY() < 0 || (dy > 0 && contentAtTop()))) {
                    pulling = true;
                    lastY = ev.getY();
                }
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (header == null)
            return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                pullTo(Math.min(0, getScrollY() - (int) (dy / 2)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                smoothScrollTo(-getScrollY() >= header.getContentSize() ? -header.getListSize() : 0);
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
