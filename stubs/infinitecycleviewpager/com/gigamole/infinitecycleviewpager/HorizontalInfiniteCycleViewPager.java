// Stand-in for InfiniteCycleViewPager's HorizontalInfiniteCycleViewPager: a ViewPager whose item
// positions wrap around the adapter's count.
package com.gigamole.infinitecycleviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class HorizontalInfiniteCycleViewPager extends ViewPager {

    public HorizontalInfiniteCycleViewPager(Context context) {
        super(context);
    }

    public HorizontalInfiniteCycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item) {
        int count = getAdapter() == null ? 0 : getAdapter().getCount();
        super.setCurrentItem(count > 0 ? ((item % count) + count) % count : item);
    }
}
