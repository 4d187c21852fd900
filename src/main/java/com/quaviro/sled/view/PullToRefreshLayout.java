package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.Scroller;

/**
 * Content with a header above it and a footer below it, both out of sight. Pulling the content down (when
 * canPullDown) brings out the header, and letting go past its height refreshes; pulling up (when canPullUp)
 * does the same with the footer to load more. Subclasses make the three views.
 */
public abstract class PullToRefreshLayout extends RelativeLayout {
    public enum RefreshingState {
        INIT, RELEASE_TO_REFRESH, REFRESHING, RELEASE_TO_LOAD, LOADING
    }

    public interface RefreshStateChangeListener {
        void OnRefreshing(RefreshingState state);
    }

    public interface OnRefreshingListener {
        void onRefresh(PullToRefreshLayout view);

        void onLoad(PullToRefreshLayout view);
    }

    protected View pullDownView;
    protected View contentView;
    protected View pullUpView;
    protected RefreshingState state = RefreshingState.INIT;
    protected RefreshStateChangeListener refreshStateChangeListener;
    protected OnRefreshingListener refreshingListener;
    protected final Scroller scroller;
    protected final int touchSlop;
    protected float lastY;
    protected boolean pulling;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDownView = createPullDownView(context);
        contentView = createContentView(context);
        pullUpView = createPullUpView(context);
        if (pullDownView != null)
            addView(pullDownView);
        if (contentView != null)
            addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (pullUpView != null)
            addView(pullUpView);
        initView(context);
    }

    public abstract View createPullDownView(Context context);

    public abstract View createContentView(Context context);

    public abstract View createPullUpView(Context context);

    public abstract void initView(Context context);

    public abstract boolean canPullDown();

    public abstract boolean canPullUp();

    public View getPullDownView() {
        return pullDownView;
    }

    public View getContentView() {
        return contentView;
    }

    public View getPullUpView() {
        return pullUpView;
    }

    public void setRefreshStateChangeListener(RefreshStateChangeListener listener) {
        this.refreshStateChangeListener = listener;
    }

    public void setRefreshingListener(OnRefreshingListener listener) {
        this.refreshingListener = listener;
    }

    protected void setState(RefreshingState newState) {
        if (state == newState)
            return;
        state = newState;
        if (refreshStateChangeListener != null)
            refreshStateChangeListener.OnRefreshing(newState);
    }

    protected int headerHeight() {
        return pullDownView == null ? 0 : pullDownView.getHeight();
    }

    protected int footerHeight() {
        return pullUpView == null ? 0 : pullUpView.getHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l, height = b - t;
        if (pullDownView != null)
            pullDownView.layout(0, -pullDownView.getMeasuredHeight(), width, 0);
        if (contentView != null)
            contentView.layout(0, 0, width, height);
        if (pullUpView != null)
            pullUpView.layout(0, height, width, height + pullUpView.getMeasuredHeight());
    }

    /** Pulls the header out and refreshes, as if the user had. */
    public void autoRefreshing() {
        setState(RefreshingState.REFRESHING);
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(-headerHeight());
            }
        });
        if (refreshingListener != null)
            refreshingListener.onRefresh(this);
    }

    /** The refresh or load is over: the header or footer goes back out of sight. */
    public void refreshComplete() {
        smoothScrollTo(0);
        setState(RefreshingState.INIT);
    }

    protected void smoothScrollTo(int y) {
        scroller.forceFinished(true);
        scroller.startScroll(0, getScrollY(), 0, y - getScrollY(), 250);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    protected boolean busy() {
        return state == RefreshingState.REFRESHING || state == RefreshingState.LOADING;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                if (!busy() && Math.abs(dy) > touchSlop && ((dy > 0 && canPullDown()) || (dy < 0 && canPullUp()))) {
                    pulling = true;
                    lastY = ev.getY();
                }
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (busy())
                    return true;
                int y = getScrollY() - (int) ((ev.getY() - lastY) / 2);
                lastY = ev.getY();
                if (y < 0 && pullDownView == null || y > 0 && pullUpView == null)
                    y = 0;
                scrollTo(0, y);
                if (y < 0)
                    setState(-y >= headerHeight() ? RefreshingState.RELEASE_TO_REFRESH : RefreshingState.INIT);
                else if (y > 0)
                    setState(y >= footerHeight() ? RefreshingState.RELEASE_TO_LOAD : RefreshingState.INIT);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                if (state == RefreshingState.RELEASE_TO_REFRESH) {
                    setState(RefreshingState.REFRESHING);
                    smoothScrollTo(-headerHeight());
                    if (refreshingListener != null)
                        refreshingListener.onRefresh(this);
                } else if (state == RefreshingState.RELEASE_TO_LOAD) {
                    setState(RefreshingState.LOADING);
                    smoothScrollTo(footerHeight());
                    if (refreshingListener != null)
                        refreshingListener.onLoad(this);
                } else if (!busy()) {
                    smoothScrollTo(0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
