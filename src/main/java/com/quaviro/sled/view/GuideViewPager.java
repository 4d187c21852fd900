package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** The pager of the guide pages, which keeps each page's view by its position. */
public class GuideViewPager extends ViewPager {
    protected final SparseArray<View> pages = new SparseArray<>();

    public GuideViewPager(Context context) {
        super(context);
    }

    public GuideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setObjectForPosition(View view, int position) {
        pages.put(position, view);
    }

    public View findViewFromObject(int position) {
        return pages.get(position);
    }
}
