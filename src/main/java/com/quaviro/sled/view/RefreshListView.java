/*
 * Pull-to-refresh container that places a PullRefreshView header above a ListView and moves both
 * together. Every touch passes through dispatchTouchEvent into a GestureDetector, whose onScroll
 * calls move to shift the header and list. On release, release() has FlingRunnable animate the
 * header either down to top 0, which fires onRefresh and the listeners, or back to hidden at
 * -MAX_LENGHT. The state field ties these steps together: SCROLL_TO_REFRESH until the header
 * reaches 0, STATE_REFRESH while loading, and SCROLL_TO_CLOSE after onRefreshComplete until the
 * close animation ends. pading records the header top so onLayout can keep the offset.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Scroller;

import com.quaviro.sled.util.UnitConverter;

public class RefreshListView extends FrameLayout implements OnGestureListener {

	public static final double SCALE = 0.9;
	private static final int CLOSEDELAY = 300;
	private static final int REFRESHDELAY = 300;
	/**
	 * Header height in pixels. It is static, so each new instance writes 75dp for its own density
	 * into the shared value.
	 */
	public static int MAX_LENGHT = 0;
	protected PullRefreshView pullRefreshView;
	protected ListView listView;
	protected int state;
	/**
	 * Target header top for animated moves: 0 when scrolling to refresh, -MAX_LENGHT when closing.
	 */
	protected int destPading;
	/**
	 * Current header top in pixels, -MAX_LENGHT when hidden. onLayout reads it so a relayout keeps
	 * the drag offset.
	 */
	protected int pading;
	protected GestureDetector detector;
	protected float lastY;
	protected boolean disallowIntercept;
	protected FlingRunnable flinger;
	protected int lastTop;
	public static final int STATE_REFRESH = 1;
	public static final int SCROLL_TO_CLOSE = 2;
	public static final int SCROLL_TO_REFRESH = 3;
	protected boolean isManual;
	protected boolean disableRefresh;
	protected OnRefreshListioner refreshListioner;
	protected OnRefreshListioner2 refreshListioner2;
	protected OnMoveListioner moveListioner;

	public RefreshListView(Context context) {
		super(context);
		initialize();
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	public RefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize();
	}

	protected void initialize() {
		detector = new GestureDetector(getContext(), this);
		flinger = new FlingRunnable();
		init();
		addRefreshBar();
	}

	protected void init() {
		MAX_LENGHT = (int) UnitConverter.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP,75);
		setDrawingCacheEnabled(false);
		setBackgroundDrawable(null);
		setClipChildren(false);
		detector.setIsLongpressEnabled(false);
		pading = lastTop = -MAX_LENGHT;
	}

	protected void addRefreshBar() {
		pullRefreshView = new PullRefreshView(getContext());
		addView(pullRefreshView);
	}
	
	public void addListView(ListView listView, FrameLayout.LayoutParams params){
		this.listView = listView;
		addView(listView, params);
	}

	protected int getPaddingTopDip(){
		return 0;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The header is added in the constructor before the XML children, so the first child
		// declared in XML sits at index 1.
		listView = (ListView) getChildAt(1);
	}
	
	protected void addmarginView(){
		int marginTop = (int) UnitConverter.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP,getPaddingTopDip());
		if(marginTop > 0){
			View v = new View(getContext());
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1, marginTop);
			v.setLayoutParams(params);
			listView.addHeaderView(v);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The header spans pading to pading+MAX_LENGHT, and the list starts at the header's
		// bottom. For example, with MAX_LENGHT 150 and pading -150, the header spans -150..0 and
		// the list spans 0..measuredHeight. The list bottom is offset by h so it keeps its full
		// height when pushed down.
		int top = pading;
		int w = getMeasuredWidth();
		int h = top + MAX_LENGHT;
		pullRefreshView.layout(0, top, w, h);
		top = getMeasuredHeight() + h;
		listView.layout(0, h, w, top);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float y = ev.getY();
		int action = ev.getAction();
		// A new gesture clears any earlier child request to disallow interception.
		if (action == MotionEvent.ACTION_DOWN)
			disallowIntercept = false;
		if (disallowIntercept)
			return super.dispatchTouchEvent(ev);
		// The detector sees every event. moving is true when onScroll's move actually shifted the
		// header, meaning the pull took the gesture.
		boolean moving = detector.onTouchEvent(ev);
		switch (action) {
		case MotionEvent.ACTION_UP:
			int bottom = pullRefreshView.getTop();
			boolean insideList = listView.getTop() <= ev.getY()
					&& ev.getY() <= listView.getBottom();
			// On lift, release runs if the pull took the gesture, the header is not hidden, or the
			// finger is outside the list, unless a refresh is in progress. Otherwise the up goes
			// to the list so taps still reach it.
			if ((moving || (bottom != -MAX_LENGHT || !insideList)) && state != STATE_REFRESH)
				release();
			else
				super.dispatchTouchEvent(ev);
			break;
		case MotionEvent.ACTION_CANCEL:
			release();
			super.dispatchTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// clong is positive when the finger moves up, matching the sign move expects.
			float clong = lastY - y;
			lastY = y;
			// With no pull and the header hidden, the list scrolls normally. An exception from the
			// children counts as a consumed event.
			if (!moving && pullRefreshView.getTop() == -MAX_LENGHT) {
				try {
					return super.dispatchTouchEvent(ev);
				} catch (Exception e) {
					e.printStackTrace();
					return true;
				}
			}
			// While pulling down with the list shifted, a CANCEL goes to the children so they drop
			// their pressed or scrolling state.
			if (moving && listView.getTop() > 0 && clong < 0) {
				ev.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(ev);
			}
			break;
		case MotionEvent.ACTION_DOWN:
			isManual = true;
			super.dispatchTouchEvent(ev);
			break;
		}
		return true;
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
		this.disallowIntercept = disallowIntercept;
	}

	/**
	 * count uses the detector's distanceY sign: positive moves the header up (hiding it), negative
	 * pulls it down. Returns false when the header is, or snaps back to, hidden.
	 */
	protected boolean move(float count, boolean isScroll) {
		// An upward move with the header already hidden is ignored, so the list handles it.
		if (count > 0 && pullRefreshView.getTop() == -MAX_LENGHT) {
			pading = -MAX_LENGHT;
			return false;
		}
		if (isScroll) {
			// animated scroll driven by FlingRunnable, clamped at destPading
			if (pullRefreshView.getTop() - count < destPading)
				count = pullRefreshView.getTop() - destPading;
			pullRefreshView.offsetTopAndBottom((int) -count);
			listView.offsetTopAndBottom((int) -count);
			pading = pullRefreshView.getTop();
			// Refresh fires only when a refresh animation lands exactly at top 0. onRefresh
			// changes the state, so it does not fire again.
			if (destPading == 0 && pullRefreshView.getTop() == 0 && state == SCROLL_TO_REFRESH)
				onRefresh();
			invalidate();
			updateView();
			return true;
		} else if (!disableRefresh && (state != STATE_REFRESH || state == STATE_REFRESH && count > 0)) {
			pullRefreshView.offsetTopAndBottom((int) -count);
			listView.offsetTopAndBottom((int) -count);
			pading = pullRefreshView.getTop();
		} else if (!disableRefresh && state == STATE_REFRESH && count < 0
				&& pullRefreshView.getTop() <= 0) {
			if (pullRefreshView.getTop() - count > 0)
				count = pullRefreshView.getTop();
			pullRefreshView.offsetTopAndBottom((int) -count);
			listView.offsetTopAndBottom((int) -count);
			pading = pullRefreshView.getTop();
		}
		// An overshoot past hidden snaps back. For example, top -160 gives count 10, which offsets
		// both views back to -150.
		if (count > 0 && pullRefreshView.getTop() <= -MAX_LENGHT) {
			pading = -MAX_LENGHT;
			count = -MAX_LENGHT - pullRefreshView.getTop();
			pullRefreshView.offsetTopAndBottom((int) count);
			listView.offsetTopAndBottom((int) count);
			pading = pullRefreshView.getTop();
			updateView();
			invalidate();
			return false;
		} else {
			updateView();
			invalidate();
			if(moveListioner != null)
				moveListioner.onMoved(count, isScroll);
			return true;
		}
	}

	/**
	 * Past top 0 the header scrolls to the refresh position. Otherwise it closes.
	 */
	protected boolean release() {
		disallowIntercept = false;
		if (pullRefreshView.getTop() > 0)
			scrollToUpdate(false);
		else
			scrollToClose();
		invalidate();
		return false;
	}

	protected void scrollToClose() {
		// The scroller runs from 0 to MAX_LENGHT in positive steps, and move clamps them at
		// -MAX_LENGHT.
		destPading = -MAX_LENGHT;
		flinger.startUsingDistance(MAX_LENGHT, 300);
	}

	protected void scrollToUpdate(boolean anmation) {
		state = SCROLL_TO_REFRESH;
		// Without animation the distance equals the current top. For example, top 40 gives
		// positive steps totalling 40, which bring the header to 0 and trigger onRefresh.
		destPading = 0;
		if (anmation)
			flinger.startUsingDistance(50, 300);
		else
			flinger.startUsingDistance(pullRefreshView.getTop(), 300);
	}

	/**
	 * During STATE_REFRESH the loading display is kept. A top of exactly 0 leaves the hint as it
	 * is.
	 */
	protected void updateView() {
		if (state != STATE_REFRESH)
			if (pullRefreshView.getTop() < 0) {
				pullRefreshView.down();
			} else if (pullRefreshView.getTop() > 0) {
				pullRefreshView.up();
			}
		lastTop = pullRefreshView.getTop();
	}

	protected void onRefresh() {
		state = STATE_REFRESH;
		pullRefreshView.loading();
		if(refreshListioner != null)
			refreshListioner.onRefresh();
		
		if(refreshListioner2 != null)
		{
			refreshListioner2.onRefresh(isManual);
			// isManual is cleared after notifying, so a later refresh reports false unless a new
			// ACTION_DOWN sets it again.
			isManual = false;
		}
		
	}

	public void onRefreshComplete() {
		// With SCROLL_TO_CLOSE set, FlingRunnable changes state to -1 once the close animation
		// ends.
		state = SCROLL_TO_CLOSE;
		pullRefreshView.complete();
		scrollToClose();
	}

	public ListView getListView() {
		return listView;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// The drag is scaled by SCALE. A 100 px finger move shifts the header 90 px.
		distanceY *= SCALE;
		boolean at_the_top_header = false;

		// An empty list counts as being at the top, so pulling always works.
		if (listView.getCount() == 0)
			at_the_top_header = true;
		else {
			View firstVisibleChild = listView.getChildAt(0);
			at_the_top_header = listView.getFirstVisiblePosition() == 0
					&& firstVisibleChild != null
					&& firstVisibleChild.getTop() == 0;
		}
		boolean result;
		// move runs when pulling down at the list top, or whenever the header (child 0) is at
		// least partly visible.
		if (distanceY < 0 && at_the_top_header
				|| getChildAt(0).getTop() > -MAX_LENGHT)
			result = move(distanceY, false);
		else
			result = false;
		return result;

	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	class FlingRunnable implements Runnable {
		int lastFlingY;
		Scroller scroller = new Scroller(getContext());

		private void startCommon() {
			RefreshListView.this.removeCallbacks(this);
		}

		@Override
		public void run() {

			boolean busy = scroller.computeScrollOffset();
			int completerY = scroller.getCurrY();
			// The Scroller reports absolute Y, so each frame passes only the change since the last
			// frame to move.
			int deltaY = completerY - lastFlingY;
			if (busy) {
				RefreshListView.this.move(deltaY, true);
				lastFlingY = completerY;
				postOnAnimation(this);
			} else {
				RefreshListView.this.removeCallbacks(this);
				if (state == SCROLL_TO_CLOSE)
					state = -1;
			}

		}

		public void startUsingDistance(int distance, int duration) {
			// A zero distance becomes -1, so the scroller always runs a step instead of an empty
			// scroll.
			if (distance == 0)
				distance--;
			// Removing the pending callback lets a new animation replace one already running.
			startCommon();
			lastFlingY = 0;
			scroller.startScroll(0, 0, 0, distance, duration);
			RefreshListView.this.postOnAnimation(this);
		}
	}
	
	public void setRefreshState() {
		// The state and loading display change at once. The animation starts 100 ms later, and
		// scrollToUpdate then sets state to SCROLL_TO_REFRESH.
		RefreshListView.this.postDelayed(
			new Runnable() {
				@Override
				public void run() {
					scrollToUpdate(true);
				}
			}, 100);
		state = STATE_REFRESH;
		pullRefreshView.loading();
	}
	
	public void setDisableRefresh(boolean disableRefresh) {
		this.disableRefresh = disableRefresh;
	}

	public static interface OnRefreshListioner{
		public void onRefresh();
	}
	
	public static interface OnRefreshListioner2{
		public void onRefresh(boolean isManual);
	}
	
	public void setOnRefreshListioner(OnRefreshListioner l){
		this.refreshListioner = l;
	}
	
	public void setOnRefreshListioner2(OnRefreshListioner2 l){
		this.refreshListioner2 = l;
	}
	
	public static interface OnMoveListioner{
		void onMoved(float moved, boolean isScroll);
	}
	
	public void setOnMoveListioner(OnMoveListioner l){
		this.moveListioner = l;
	}
}
