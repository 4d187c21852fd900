package com.quaviro.sled.view.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The header (or footer) that a PullExtendLayout pulls into view: it makes its view (createLoadingView, then
 * bindView) and hears the pull, the states it passes through and the reset.
 */
public abstract class ExtendLayout extends FrameLayout implements IExtendLayout {
    protected State state = State.NONE;
    protected State preState = State.NONE;

    public ExtendLayout(Context context) {
        this(context, null);
    }

    public ExtendLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExtendLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View container = createLoadingView(context, attrs);
        if (container != null) {
            addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            bindView(container);
        }
    }

    protected abstract View createLoadingView(Context context, AttributeSet attrs);

    protected abstract void bindView(View container);

    /** The height, in pixels, at which the pull starts to show the list. */
    @Override
    public abstract int getContentSize();

    /** The height, in pixels, of the whole list the header holds. */
    public abstract int getListSize();

    @Override
    public State getState() {
        return state;
    }

    @Override
    public void setState(State state) {
        if (this.state == state)
            return;
        preState = this.state;
        this.state = state;
        switch (state) {
            case RESET:
                onReset();
                break;
            case startShowList:
                onPullToRefresh();
                break;
            case beyondListHeight:
                onReleaseToRefresh();
                break;
            case arrivedListHeight:
                onArrivedListHeight();
                break;
            default:
                break;
        }
    }

    protected abstract void onReset();

    protected abstract void onPullToRefresh();

    protected abstract void onReleaseToRefresh();

    protected abstract void onRefreshing();

    protected abstract void onArrivedListHeight();
}
