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
     * For a RecyclerView target set through setMyTargetView, the child counts as scrollable
     * whenever it can scroll up; any other target uses the default check.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override public boolean canChildScrollUp()
    {
        if (mMyTargetView instanceof RecyclerView)
        {
            // A RecyclerView scrolls by offsets and keeps scrollY at zero, so only the
            // scroll-up check is used; the refresh gesture starts once the list is at its top.
            return ViewCompat.canScrollVertically(mMyTargetView, -1);
        }
        else
        {
            return super.canChildScrollUp();
        }
    }

}
