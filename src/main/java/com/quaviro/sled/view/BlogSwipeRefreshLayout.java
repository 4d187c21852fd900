package com.quaviro.sled.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 博客swipe refresh layout
 */
public class BlogSwipeRefreshLayout extends SwipeRefreshLayout {
    private View mMyTargetView;

    public BlogSwipeRefreshLayout(Context context)
    {
        super(context);
    }

    public BlogSwipeRefreshLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public View getmMyTargetView()
    {
        return mMyTargetView;
    }

    public void setMyTargetView(View targetView)
    {
        mMyTargetView = targetView;
    }

    /**
     * For a RecyclerView target set through setMyTargetView, the child counts as scrollable only
     * if it can scroll up and its own scrollY is also above zero; any other target uses the
     * default check.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override public boolean canChildScrollUp()
    {
        if (mMyTargetView instanceof RecyclerView)
        {
            // Both conditions must hold, so a list that can scroll up with scrollY still at zero
            // reports false and lets the refresh gesture start.
            boolean flag = ViewCompat.canScrollVertically(mMyTargetView, -1) && mMyTargetView.getScrollY() > 0;
            return flag;
        }
        else
        {
            return super.canChildScrollUp();
        }
    }

}
