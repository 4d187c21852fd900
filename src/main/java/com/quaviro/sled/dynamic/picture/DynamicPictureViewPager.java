package com.quaviro.sled.dynamic.picture;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

/**
 * The picture pager; it knows the picture of the page shown (set by the adapter).
 */
public class DynamicPictureViewPager extends ViewPager {

    public ImageView mCurrentView;

    public DynamicPictureViewPager(Context context) {
        super(context);
    }

    public DynamicPictureViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
