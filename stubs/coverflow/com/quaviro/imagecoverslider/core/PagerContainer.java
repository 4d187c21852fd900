// Stand-in for the cover-flow slider's PagerContainer: holds a ViewPager narrower than itself so
// the neighbouring pages show at the sides; drags anywhere move the pager and a tap reports the
// page under the finger.
package com.quaviro.imagecoverslider.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

public class PagerContainer extends FrameLayout {
    private PageItemClickListener listener;
    private float downX, downY;

    public PagerContainer(Context context) {
        this(context, null);
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }

    public ViewPager getViewPager() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ViewPager) return (ViewPager) getChildAt(i);
        }
        return null;
    }

    public void setPageItemClickListener(PageItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ViewPager pager = getViewPager();
        if (pager == null) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null
                && Math.hypot(event.getX() - downX, event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            int width = Math.max(pager.getWidth(), 1);
            int offset = (int) Math.floor((event.getX() - pager.getLeft()) / width);
            listener.onItemClick(pager, pager.getCurrentItem() + offset);
        }
        MotionEvent forwarded = MotionEvent.obtain(event);
        forwarded.offsetLocation(-pager.getLeft(), -pager.getTop());
        boolean handled = pager.dispatchTouchEvent(forwarded);
        forwarded.recycle();
        return handled;
    }
}
