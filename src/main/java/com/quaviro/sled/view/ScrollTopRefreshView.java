/*
 * Wraps one scrolling child, a ListView or a ScrollView, and turns a downward drag that starts
 * while that child is at its top into distance callbacks for a pull-to-refresh listener.
 * onInterceptTouchEvent watches each gesture and takes it over once the finger has moved more than
 * MIN_MOVE_DISTANCE downward and canScroll reports the top. onTouchEvent then reports the running
 * distance and the release. Both handlers write downY, so the distance is always measured from the
 * original press.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;

public class ScrollTopRefreshView extends FrameLayout {
	/**
	 * Pixels the finger must travel downward before the gesture is taken from the child: for a
	 * press at raw Y 400, a move to 406 gives 6 and is taken, while a move to 404 gives 4 and
	 * stays with the child.
	 */
	protected static final float MIN_MOVE_DISTANCE = 5;
	protected int downY;
	protected OnScrollTopRefreshListener listener;
	private boolean isEmpty = false;

	public ScrollTopRefreshView(Context context) {
		super(context);
	}

	public ScrollTopRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Raw screen coordinates keep the distance correct while the content moves under the
		// finger.
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if(listener != null)
				listener.onScrollTop(y - downY);
			break;
		case MotionEvent.ACTION_UP:
			if(listener != null)
				listener.onRelease();
			break;

		default:
			break;
		}
		// Returning true claims the event stream, so later moves and the release arrive here even
		// when no child consumed the press.
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int action = e.getAction();
		int y = (int) e.getRawY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a positive difference, a downward drag, can lead to interception; upward drags
			// always stay with the child.
			int m = y - downY;
			if(m > MIN_MOVE_DISTANCE && canScroll()) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			break;

		default:
			break;
		}

		return false;
	}
	
	public void setEmpty(boolean isEmpty) {
		this.isEmpty = isEmpty;
	}

	/**
	 * Returns false when setEmpty(true) was called, when there is no child, or when the first
	 * child is neither a ListView nor a ScrollView.
	 */
	protected boolean canScroll() {
		if(isEmpty) 
			return false;
		if(getChildCount() > 0) {
			View childView = getChildAt(0);
			if(childView instanceof ListView) {
				// A list with no rows has nothing to scroll, so it counts as at the top.
				if(((ListView)childView).getChildCount() == 0)
					return true;
				int top = ((ListView)childView).getChildAt(0).getTop();
				int pad = ((ListView)childView).getListPaddingTop();
				// Allows up to 2 px of offset: a first row whose top is 12 with list padding 10
				// gives 2, which counts as the top only if position 0 is also the first visible
				// item.
				return (Math.abs(top - pad) < 3 && ((ListView)childView).getFirstVisiblePosition() == 0);
			} else if(childView instanceof ScrollView) {
				return ((ScrollView)childView).getScrollY() == 0;
			}
		}
		return false;
	}

	public void setListener(OnScrollTopRefreshListener listener) {
		this.listener = listener;
	}

	public static interface OnScrollTopRefreshListener {
		void onScrollTop(int distance);
		void onRelease();
	}
}
