/*
 * Shows a horizontally scrolling trail of tagged crumbs, where each add pushes a new crumb at
 * child index 0 and onLayout draws it furthest right, so child 0's right edge is the trail's end.
 * Drags are caught in onInterceptTouchEvent and carried out in onTouchEvent; both share touchState
 * and lastMotionX/lastMotionY. Releases and adds start the shared Scroller, and computeScroll
 * applies its position frame by frame. Checking an earlier crumb removes every newer crumb,
 * re-aligns the scroll, updates currentTag and notifies OnBackListener with that crumb's tag.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.quaviro.sled.common.R;
import com.quaviro.sled.util.CompatibleUtil;
import com.quaviro.sled.util.UnitConverter;

import java.util.ArrayList;

public class CommonTreeIndicator extends ViewGroup {
	
	/**
	 * REST means no horizontal drag has been recognised yet; SCROLLING means moves are turned into
	 * scrollBy calls until ACTION_UP.
	 */
	protected static final int TOUCH_STATE_REST = 0;
	protected static final int TOUCH_STATE_SCROLLING = 1;
	/**
	 * Quintic ease-out, (t-1)^5+1: t=0 gives 0, t=0.5 gives 1-0.03125=0.96875, t=1 gives 1, so
	 * scroll animations move fast at first and settle slowly.
	 */
	protected static final Interpolator interpolator = new Interpolator() {
		public float getInterpolation(float paramFloat) {
			float f = paramFloat - 1.0F;
			return f * f * f * f * f + 1.0F;
		}
	};
	protected int screenWidth;
	protected int touchSlop;
	protected int touchState = TOUCH_STATE_REST;
	/**
	 * 16dp overlap between neighbouring crumbs, also used as each label's left margin so the text
	 * clears the part covered by the next crumb.
	 */
	protected int allowWidth = (int)UnitConverter.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 16);
	protected Scroller scroller;
	protected GestureDetector gestureDetector;
	protected OnBackListener onBackListener;
	protected OnTagChangedListener onTagChangedListener;
	protected String currentTag;
	public CommonTreeIndicator(Context context) {
		super(context);
		initialize();
	}
	
	public CommonTreeIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public CommonTreeIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}
	
	protected void initialize() {
		scroller = new Scroller(getContext(), interpolator);
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		// Five times the platform slop, so a drag must move well sideways before it is taken from
		// the children; with a scaled slop of 8px the threshold is 40px.
		touchSlop = configuration.getScaledTouchSlop() * 5;
		// Full display width, not this view's width; add uses it to judge free space on screen.
		screenWidth = UnitConverter.getDisplayMetrics(getContext()).widthPixels;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measured content size is the widest and tallest visible child plus padding, not the
		// sum of the widths.
		int childWidth = 0;
		int childHeight = 0;
		int count = getChildCount();
		int size;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				measureChild(child, widthMeasureSpec, heightMeasureSpec);
				size = Math.max(childWidth, child.getMeasuredWidth());
				childWidth = size;
				size = Math.max(childHeight, child.getMeasuredHeight());
				childHeight = size;
			}
		}
		size = childWidth + (getPaddingLeft() + getPaddingRight());
		count = childHeight + (getPaddingTop() + getPaddingBottom());
		int minHeight = Math.max(count, getSuggestedMinimumHeight());
		setMeasuredDimension(resolveSize(Math.max(size, getSuggestedMinimumWidth()), widthMeasureSpec), resolveSize(minHeight, heightMeasureSpec));
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int paddingLeft = getPaddingLeft();
		int paddingTop = getPaddingTop();
		int paddingRight = getPaddingRight();
		int paddingBottom = getPaddingBottom();
		// Left edge for the next child; it starts at 0 for the last child (the root crumb) and
		// grows rightwards.
		int rightPosition = 0;
		int len = getChildCount();
		int index = len - 1;
		// Children are laid out from last to first, each overlapping the previous by allowWidth
		for(; index >= 0; index--) {
			View child = getChildAt(index);
			// The l and t parameters are reused here to hold the child's measured width and
			// height.
			l = child.getMeasuredWidth();
			t = child.getMeasuredHeight();
			// Each child is placed at the top edge with its measured height; padding is read above
			// but not applied.
			child.layout(rightPosition, 0, rightPosition + l, t);
			rightPosition = rightPosition + l - allowWidth;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returns true only on a move whose horizontal distance from the down point exceeds
		// touchSlop, so taps still reach the crumbs and only clear drags are taken over.
		float eventX = event.getX();
		float eventY = event.getY();
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			touchState = !scroller.isFinished() ? TOUCH_STATE_SCROLLING : TOUCH_STATE_REST;
			// The down position is kept for both the slop test here and the scroll deltas in
			// onTouchEvent.
			lastMotionX = eventX;
			lastMotionY = eventY;
			break;

		case MotionEvent.ACTION_MOVE:
			if (touchState == TOUCH_STATE_REST) {
				int moveX = (int)Math.abs(eventX - lastMotionX);
				if (moveX > touchSlop) {
					touchState = TOUCH_STATE_SCROLLING;
					return true;
				}
			}
			break;
		}
		return false;
	}
	
	/**
	 * Last touch position, written on ACTION_DOWN in onInterceptTouchEvent and on each scrolling
	 * move in onTouchEvent.
	 */
	float lastMotionX;
	float lastMotionY;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always returns true so the rest of the gesture is delivered here once the drag is taken.
		float eventX = event.getX();
		float eventY = event.getY();
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			// Repeats the slop test for gestures that reach this method without being intercepted.
			if (touchState == TOUCH_STATE_REST) {
				int moveX = (int)Math.abs(eventX - lastMotionX);
				if (moveX > touchSlop) {
					touchState = TOUCH_STATE_SCROLLING;
					return true;
				}
			}
			if (touchState == TOUCH_STATE_SCROLLING) {
				// Positive when the finger moves left (content scrolls towards the newest crumb),
				// negative when it moves right.
				int moveX = (int)(lastMotionX - eventX);
				lastMotionX = eventX;
				lastMotionY = eventY;
				int curScrollX = getScrollX();
				if (moveX < 0) {
					// Once scrollX is at or below 0 there is no content further left, so the move
					// is damped to a third: a 30px drag moves 10px.
					if (curScrollX > 0)
						scrollBy(moveX, 0);
					else
						scrollBy(moveX/3, 0);
				}
				else if (moveX > 0) {
					// Full-speed scrolling only while child 0's right edge is still past the
					// view's right edge; beyond that the move is damped to a third.
					if (getChildCount() > 0 && (getChildAt(0).getRight() - curScrollX - getWidth()) > 0)
						scrollBy(moveX, 0);
					else
						scrollBy(moveX/3, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (touchState == TOUCH_STATE_SCROLLING) {
				int curScrollX = getScrollX();
				// Snaps back to scrollX 0 over 200ms when there are no crumbs, when the trail is
				// narrower than the view, or when it was dragged past the left end.
				if (getChildCount() == 0 || getChildAt(0).getRight() < getWidth() || curScrollX < 0) {
					scroller.startScroll(curScrollX, getScrollY(), 0 - curScrollX, 0, 200);
					invalidate();
				}
				else {
					// When dragged past the end, scrolls back so child 0's right edge lines up
					// with the view's right edge.
					if (getChildCount() > 0 && (getChildAt(0).getRight() - curScrollX - getWidth()) < 0) {
						scroller.startScroll(curScrollX, getScrollY(), getChildAt(0).getRight() - getWidth() - curScrollX, 0, 200);
						invalidate();
					}
				}
				touchState = TOUCH_STATE_REST;
			}
			break;
		}
		return true;
	}
	
	@Override
	public void computeScroll() {
		// Each frame moves to the scroller's current position and asks for another frame until the
		// animation ends.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}
	
	public void add(String tag) {
		// Root crumb is 100dp wide, later crumbs 140dp; the count is read before the new crumb is
		// added.
		int itemWidth = (int)UnitConverter.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, getChildCount() == 0 ? 100 : 140);
		boolean isRootTag = getChildCount() == 0;
		setCurrentTag(tag);
		if(!isRootTag) {
			// Free screen space to the right of the newest crumb. With screen 1080px, child 0
			// right at 1000, scrollX 0 and itemWidth 420, beleft is 80 and the trail scrolls 340px
			// left.
			int beleft = screenWidth - getChildAt(0).getRight() + getScrollX();
			if(beleft < itemWidth) {
				scroller.startScroll(getScrollX(), getScrollY(), itemWidth - beleft, 0, 200);
			}
		}
		// Unchecks every existing crumb first so only the new crumb is checked.
		for (CheckedRelativeLayout checkedRelativeLayout : ViewUtil.findViewsByType(this, CheckedRelativeLayout.class)) {
			checkedRelativeLayout.setChecked(false);
		}
		CheckedRelativeLayout layout = new CheckedRelativeLayout(getContext());
		layout.setTag(tag);
		layout.setBackgroundResource(isRootTag ? R.drawable.tree_allow_root : R.drawable.tree_allow);
		layout.setChecked(true);
		TextView tv = new TextView(getContext());
		tv.setText(tag);
		tv.setTextColor(Color.BLACK);
		tv.setSingleLine();
		tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		rlp.leftMargin = allowWidth;
		layout.addView(tv, rlp);
		
		final CommonTranslateRelativeLayout alphaTranslateRelativeLayout = new CommonTranslateRelativeLayout(getContext());
		// Kept invisible until first laid out, then revealed by show(200) in the layout listener.
		alphaTranslateRelativeLayout.setVisibility(INVISIBLE);
		rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		alphaTranslateRelativeLayout.addView(layout, rlp);
		
		alphaTranslateRelativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself first so the reveal runs only once.
				CompatibleUtil.removeOnGlobalLayoutListener(alphaTranslateRelativeLayout.getViewTreeObserver(), this);
				alphaTranslateRelativeLayout.show(200);
			}
		});
		
		// Index 0 makes the new crumb child 0, which onLayout places furthest right.
		addView(alphaTranslateRelativeLayout, 0, new ViewGroup.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT));

		
		layout.setOnCheckedChangeListener(new CheckedRelativeLayout.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CheckedRelativeLayout layout, boolean isChecked) {
				// Only a crumb becoming checked navigates back; unchecking it does nothing.
				if(!isChecked)
					return;
				
				// Children before this crumb's wrapper are the newer crumbs; collecting them first
				// avoids changing child indexes while looping.
				ArrayList<View> removeViews = new ArrayList<View>();
				int len = getChildCount();
				for (int i = 0; i < len; i++) {
					View childView = getChildAt(i);
					if(childView.equals(layout.getParent()))
						break;
					removeViews.add(childView);
				}
				
				len = removeViews.size();
				for (int i = 0; i < len; i++) {
					View v = removeViews.get(i);
					// Only the last collected view, the crumb next to the selected one, is asked
					// to hide(200) before removal.
					if(i == len-1)
						((CommonTranslateRelativeLayout)v).hide(200);
					removeView(v);					
				}
				
				// After removal, aligns child 0's right edge with the view's right edge if the
				// trail is wider than the view, otherwise scrolls back to 0.
				if(getChildCount() > 0) {
					if(getChildAt(0).getRight() > getWidth()) {
						scroller.startScroll(getScrollX(), getScrollY(), getChildAt(0).getRight() - getWidth() - getScrollX(), 0, 200);
					}
					else {
						scroller.startScroll(getScrollX(), getScrollY(), 0 - getScrollX(), 0, 200);
					}
				}
				
				// The listener's layout parameter hides the outer one; its tag is the string set
				// when the crumb was added.
				String tag = layout.getTag().toString();
				setCurrentTag(tag);
				if (onBackListener != null) 
					onBackListener.backto(tag);
			}
		});
	}

	/**
	 * Same as add(String) except the label shows name while the tag alone is passed to the
	 * listeners.
	 */
	public void add(String name, String tag) {
		int itemWidth = (int)UnitConverter.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, getChildCount() == 0 ? 100 : 140);
		boolean isRootTag = getChildCount() == 0;
		setCurrentTag(tag);
		if(!isRootTag) {
			int beleft = screenWidth - getChildAt(0).getRight() + getScrollX();
			if(beleft < itemWidth) {
				scroller.startScroll(getScrollX(), getScrollY(), itemWidth - beleft, 0, 200);
			}
		}
		for (CheckedRelativeLayout checkedRelativeLayout : ViewUtil.findViewsByType(this, CheckedRelativeLayout.class)) {
			checkedRelativeLayout.setChecked(false);
		}
		CheckedRelativeLayout layout = new CheckedRelativeLayout(getContext());
		layout.setTag(tag);
		layout.setBackgroundResource(isRootTag ? R.drawable.tree_allow_root : R.drawable.tree_allow);
		layout.setChecked(true);
		TextView tv = new TextView(getContext());
		tv.setText(name);
		tv.setTextColor(Color.BLACK);
		tv.setSingleLine();
		tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		rlp.leftMargin = allowWidth;
		layout.addView(tv, rlp);
		
		final CommonTranslateRelativeLayout alphaTranslateRelativeLayout = new CommonTranslateRelativeLayout(getContext());
		alphaTranslateRelativeLayout.setVisibility(INVISIBLE);
		rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		alphaTranslateRelativeLayout.addView(layout, rlp);
		
		alphaTranslateRelativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				CompatibleUtil.removeOnGlobalLayoutListener(alphaTranslateRelativeLayout.getViewTreeObserver(), this);
				alphaTranslateRelativeLayout.show(200);
			}
		});
		
		addView(alphaTranslateRelativeLayout, 0, new ViewGroup.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT));

		
		layout.setOnCheckedChangeListener(new CheckedRelativeLayout.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CheckedRelativeLayout layout, boolean isChecked) {
				if(!isChecked)
					return;
				
				ArrayList<View> removeViews = new ArrayList<View>();
				int len = getChildCount();
				for (int i = 0; i < len; i++) {
					View childView = getChildAt(i);
					if(childView.equals(layout.getParent()))
						break;
					removeViews.add(childView);
				}
				
				len = removeViews.size();
				for (int i = 0; i < len; i++) {
					View v = removeViews.get(i);
					if(i == len-1)
						((CommonTranslateRelativeLayout)v).hide(200);
					removeView(v);					
				}
				
				if(getChildCount() > 0) {
					if(getChildAt(0).getRight() > getWidth()) {
						scroller.startScroll(getScrollX(), getScrollY(), getChildAt(0).getRight() - getWidth() - getScrollX(), 0, 200);
					}
					else {
						scroller.startScroll(getScrollX(), getScrollY(), 0 - getScrollX(), 0, 200);
					}
				}
				
				String tag = layout.getTag().toString();
				setCurrentTag(tag);
				if (onBackListener != null) 
					onBackListener.backto(tag);
			}
		});
	}

	public void back() {
		// With at least two crumbs, checks the second layout returned by ViewUtil.findViewsByType
		// and relies on the checked-change listener set in add for the removal, scrolling and
		// callbacks.
		ArrayList<CheckedRelativeLayout> layouts = ViewUtil.findViewsByType(this, CheckedRelativeLayout.class);
		if(layouts.size() > 1)
			layouts.get(1).setChecked(true);
	}
	
	/**
	 * Every tag change, from an add or from checking a crumb, goes through here so
	 * onTagChangedListener is notified.
	 */
	protected void setCurrentTag(String tag) {
		currentTag = tag;
		if (onTagChangedListener != null)
			onTagChangedListener.changed(currentTag);
	}
	
	public String getCurrentTag() {
		return currentTag;
	}
	
	public void setOnBackListener(OnBackListener l) {
		onBackListener = l;
	}
	
	public void setOnTagChangedListener(OnTagChangedListener l) {
		onTagChangedListener = l;
	}
	
	/**
	 * Receives the tag of the crumb navigated back to.
	 */
	public interface OnBackListener {
		void backto(String tag);
	}
	
	public interface OnTagChangedListener {
		void changed(String tag);
	}
}
