// Stand-in for the cover-flow slider's LoopViewPager: a ViewPager whose item positions wrap
// around the adapter's count, so moving past the last page comes back to the first.
package com.quaviro.imagecoverslider;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class LoopViewPager extends ViewPager {

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item) {
        int count = getAdapter() == null ? 0 : getAdapter().getCount();
        super.setCurrentItem(count > 0 ? ((item % count) + count) % count : item);
    }
}
