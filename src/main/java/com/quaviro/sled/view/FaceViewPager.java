/*
 * A ViewPager that asks its parent not to intercept touches on each down or move event, so a
 * scrolling parent leaves the drag to the pager; every event is also logged.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.quaviro.utils.LogPrint;

public class FaceViewPager extends ViewPager {

	public FaceViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		LogPrint.debug("FaceViewPager:" + event.getAction());
		if(MotionEvent.ACTION_DOWN == event.getAction() || MotionEvent.ACTION_MOVE == event.getAction()) {
			getParent().requestDisallowInterceptTouchEvent(true);
        }
		return super.dispatchTouchEvent(event);
	}

}
