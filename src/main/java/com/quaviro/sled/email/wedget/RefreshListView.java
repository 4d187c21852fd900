/*
 * A ListView with a pull-down refresh header and a load-more footer, both hidden by a negative top
 * padding equal to their measured height. Touch moves at the top of the list slide the header in
 * and move mCurrentState from pull-down to release and then to refreshing, and lifting the finger
 * in the release state calls OnRefreshListener.onRefreshing. When the last row is reached while
 * scrolling, the footer is shown and onLoadingMore is called. The host must then call
 * refreshFinish, which hides the footer or collapses the header. For a finished refresh it also
 * saves the time in per-user SharedPreferences, which getCurrentTimeString reads back.
 * isAllowFleshUI gates header pulls, header UI updates and load-more.
 */
package com.quaviro.sled.email.wedget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaviro.sled.email.R;
import com.quaviro.sled.email.environment.LoginEnvironment;
import com.quaviro.sled.email.fragment.EmailListFragment;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.PathUtil;
import com.quaviro.sled.util.TextSizeChangeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RefreshListView extends ListView implements OnScrollListener {
	// 下拉刷新UI
	public static final int STATE_PULL_DOWN_REFRESH = 0;
	// 释放刷新UI
	public static final int STATE_RELEASE_REFRESH = 1;
	// 正在刷新UI
	public static final int STATE_REFRESHING = 2;

	// 当前的状态，默认下拉刷新
	private int mCurrentState = STATE_PULL_DOWN_REFRESH;

	/**
	 * Natural height of the refresh part of the header; it is the collapse offset and the basis of
	 * both drag thresholds.
	 */
	private int mRefreshViewHeight;

	/**
	 * The arrow's rotations, 180 to 360 back to pull-down and 0 to 180 into release; fillAfter
	 * keeps the final angle between the two.
	 */
	private RotateAnimation mDown2UpAnimation;
	private RotateAnimation mUp2DownAnimation;

	private LinearLayout mHeaderLayout;
	private View mRefreshView;
	private ImageView mIvArrow;
	private ProgressBar mPb;
	private TextView mTvState;
	private TextView mTvUpdateTime;

	private OnRefreshListener mRefreshListener;

	private int mFooterHeight;
	private View mFooterLayout;

	/**
	 * Set when onLoadingMore is fired and cleared only in refreshFinish, so load-more cannot fire
	 * again while a load is still pending.
	 */
	private boolean isLoadingMore;

	private float mDownX;
	private float mDownY;

	private static final String TAG = "RefreshListView";
	private static final long DURATION = 200L;
	private View mCustomHeaderView;

	// 是否允许刷新UI
	private boolean isAllowFleshUI = true;






	public boolean getIsAllowFleshUI(){
		return isAllowFleshUI;
	}

	public void setIsAllowFleshUI(boolean allowFlesh){
		isAllowFleshUI = allowFlesh;
	}




	public RefreshListView(Context context) {
		super(context);
		initHeaderLayout();
		initFooterLayout();
		initAnimation();
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeaderLayout();
		initFooterLayout();
		initAnimation();
	}

	/**
	 * measure(0, 0) passes UNSPECIFIED specs, so the height is known before the first layout;
	 * padding the header by minus that height hides the refresh part.
	 */
	private void initHeaderLayout() {
		mHeaderLayout = (LinearLayout) View.inflate(getContext(),
				R.layout.refresh_header_layout, null);
		TextSizeChangeUtil.changeTextSize(mHeaderLayout);
		this.addHeaderView(mHeaderLayout);

		mRefreshView = mHeaderLayout
				.findViewById(R.id.refresh_header_refresh_part);
		mPb = (ProgressBar) mHeaderLayout
				.findViewById(R.id.refresh_header_pb);
		mIvArrow = (ImageView) mHeaderLayout
				.findViewById(R.id.refresh_header_arrow);
		mTvState = (TextView) mHeaderLayout
				.findViewById(R.id.refresh_header_tv_state);
		mTvUpdateTime = (TextView) mHeaderLayout
				.findViewById(R.id.refresh_header_tv_date);
		// Fills the label from the stored time right away, so the label is correct before the
		// first refresh.
		mTvUpdateTime.setText(getCurrentTimeString());
		mRefreshView.measure(0, 0);
		mRefreshViewHeight = mRefreshView.getMeasuredHeight();
		mHeaderLayout.setPadding(0, -mRefreshViewHeight, 0, 0);
	}

	/**
	 * The footer is hidden the same way as the header, and the list registers itself as its own
	 * scroll listener to detect the bottom.
	 */
	private void initFooterLayout() {
		mFooterLayout = View.inflate(getContext(),
				R.layout.refresh_footer_layout, null);
		TextSizeChangeUtil.changeTextSize(mFooterLayout);
		this.addFooterView(mFooterLayout);
		mFooterLayout.measure(0, 0);
		mFooterHeight = mFooterLayout.getMeasuredHeight();

		mFooterLayout.setPadding(0, -mFooterHeight, 0, 0);
		this.setOnScrollListener(this);
	}

	/**
	 * 初始化刷新UI动画
	 */
	private void initAnimation() {
		mUp2DownAnimation = new RotateAnimation(0, 180,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mUp2DownAnimation.setDuration(DURATION);
		mUp2DownAnimation.setFillEnabled(true);
		mUp2DownAnimation.setFillAfter(true);

		mDown2UpAnimation = new RotateAnimation(180, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mDown2UpAnimation.setDuration(DURATION);
		mDown2UpAnimation.setFillEnabled(true);
		mDown2UpAnimation.setFillAfter(true);
	}

	/**
	 * The view goes into the header layout after the refresh part; collapsing only uses
	 * mRefreshViewHeight, so it stays visible under the hidden refresh part.
	 */
	public void addCustomHeaderView(View headerView) {
		this.mCustomHeaderView = headerView;
		this.mHeaderLayout.addView(mCustomHeaderView);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			ev.getX();
			float moveY = ev.getY();

			// Distance from the ACTION_DOWN point; only a positive value, a downward drag, moves
			// the header.
			float offsetY = moveY - mDownY;

			// 正在刷新时，不处理下拉
			if (mCurrentState == STATE_REFRESHING) {
				break;
			}

			// 如果当前不是展示的第一个item
			if (getFirstVisiblePosition() != 0) {
				break;
			}
			// 判断当前状态，根据状态进行界面逻辑修改
			if (offsetY > 0 && isAllowFleshUI) {
				// The hidden amount shrinks as the finger moves, rounded to the nearest pixel.
				// Example with a 100 px header: offsetY 40 gives padding 60, so 40 px show.
				// offsetY 150 gives -50, a positive top padding that pushes the header down.
				int padding = (int) (mRefreshViewHeight - offsetY + .5f);
				mHeaderLayout.setPadding(0, -padding, 0, 0);

				// The gap acts as hysteresis. With 100 px, dragging to 300 or more enters release,
				// and only going back under 100 returns to pull-down; between the two the state
				// does not change.
				if (offsetY < mRefreshViewHeight
						&& mCurrentState == STATE_RELEASE_REFRESH) {
					mCurrentState = STATE_PULL_DOWN_REFRESH;
					LogPrint.debug("RefreshListView", "下拉刷新");
					refreshUI();
				} else if (offsetY >= mRefreshViewHeight + 200
						&& mCurrentState == STATE_PULL_DOWN_REFRESH) {
					mCurrentState = STATE_RELEASE_REFRESH;
					LogPrint.debug("RefreshListView", "释放刷新");
					refreshUI();
				}
				return super.onTouchEvent(ev);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// On lift, pull-down collapses the header again, while release switches to refreshing,
			// shows the whole header and notifies the listener. In the refreshing state nothing
			// changes until refreshFinish.
			mDownY = 0;
			if (mCurrentState == STATE_PULL_DOWN_REFRESH) {
				mHeaderLayout.setPadding(0, -mRefreshViewHeight, 0, 0);
			} else if (mCurrentState == STATE_RELEASE_REFRESH) {
				mCurrentState = STATE_REFRESHING;
				mHeaderLayout.setPadding(0, 0, 0, 0);
				refreshUI();
				if (mRefreshListener != null) {
					mRefreshListener.onRefreshing();
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public void showHeaderView() {
		showHeaderView("正在刷新...");
	}

	/**
	 * Shows the header with the spinner and the given text but leaves mCurrentState as it is. A
	 * later refreshFinish still collapses the header.
	 */
	public void showHeaderView(String tipWord) {
		mIvArrow.clearAnimation();
		mPb.setVisibility(View.VISIBLE);
		mIvArrow.setVisibility(View.GONE);
		mHeaderLayout.setPadding(0, 0, 0, 0);
		mTvState.setText(tipWord);
	}

	/**
	 * Only the padding changes; isLoadingMore keeps its value.
	 */
	public void hiddenFootView() {
		mFooterLayout.setPadding(0, -mFooterHeight, 0, 0);
	}

	/**
	 * 更新刷新UI
	 */
	private void refreshUI() {
		// Runs on every state change to set the arrow or spinner and the state text.
		if (!isAllowFleshUI) {
			return;
		}
		switch (mCurrentState) {
		case STATE_PULL_DOWN_REFRESH:
			// 下拉刷新
			mPb.setVisibility(View.GONE);
			mIvArrow.setVisibility(View.VISIBLE);
			mTvState.setText("下拉刷新");
			mIvArrow.startAnimation(mDown2UpAnimation);
			break;
		case STATE_RELEASE_REFRESH:
			// 释放刷新
			mPb.setVisibility(View.GONE);
			mIvArrow.setVisibility(View.VISIBLE);
			mTvState.setText("松开刷新");
			mIvArrow.startAnimation(mUp2DownAnimation);
			break;
		case STATE_REFRESHING:
			// 正在刷新
			mIvArrow.clearAnimation();
			mPb.setVisibility(View.VISIBLE);
			mIvArrow.setVisibility(View.GONE);
			mTvState.setText("正在刷新");
			break;
		}
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	/**
	 * Either ends a load-more by hiding the footer and clearing the flag, or ends a refresh. A
	 * refresh stores the current time in milliseconds as a string, updates the label, collapses
	 * the header and resets to pull-down.
	 */
	public void refreshFinish() {
		if (isLoadingMore) {
			// 正在加载更多，footer部分的状态还原

			mFooterLayout.setPadding(0, -mFooterHeight, 0, 0);
			isLoadingMore = false;
		} else {
			LogPrint.debug(TAG, "刷新结束");

			// 刷新结束
			// 记录刷新时间
			SharedPreferences sp = getContext().getSharedPreferences(
					PathUtil.convertFilenameFromUrl(String.valueOf(LoginEnvironment.getInstance().getCurrentLoginUser()
					+ EmailListFragment.dataSrcFlg)),
					Context.MODE_PRIVATE);

			SharedPreferences.Editor edit = sp.edit();
			edit.putString("lastUpdateTime", System.currentTimeMillis() + "");
			edit.commit();

			// 还原ui
			mTvUpdateTime.setText(getCurrentTimeString());
			mHeaderLayout.setPadding(0, -mRefreshViewHeight, 0, 0);
			mCurrentState = STATE_PULL_DOWN_REFRESH;
			refreshUI();
		}
	}

	public int getlistViewCurrentState(){
		return mCurrentState;
	}

	/**
	 * Uses the same prefs file name as refreshFinish, built from the current user plus
	 * EmailListFragment.dataSrcFlg, so it reads what was written. Without a stored value it shows
	 * the placeholder text; otherwise it formats the saved milliseconds.
	 */
	private String getCurrentTimeString() {
		SharedPreferences sp = getContext().getSharedPreferences(
				PathUtil.convertFilenameFromUrl(String
						.valueOf(LoginEnvironment.getInstance()
								.getCurrentLoginUser() + EmailListFragment.dataSrcFlg)),
				Context.MODE_PRIVATE);
		String timeString = sp.getString("lastUpdateTime", "暂无记录");
		if (timeString.equals("暂无记录")) {
			return "最近更新:" + "暂无记录";
		} else {
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			return "最近更新:"
					+ format.format(new Date(Long.parseLong(timeString)));
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getAdapter includes the header and footer rows once they are added, so count - 1 is the
		// footer row, and the test passes when the footer comes into view.
		int lastPosition = getLastVisiblePosition();
		if (lastPosition == getAdapter().getCount() - 1) {
			// 显示在了底部
			if (!isAllowFleshUI) {
				return;
			}
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
					|| scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				// 静止或者滑动状态
				if (mRefreshListener != null && !isLoadingMore) {
					LogPrint.debug(TAG, "滑动到底部");

					mFooterLayout.setPadding(0, 0, 0, 0);
					// 滚动到footer位置
					setSelection(getAdapter().getCount());
					isLoadingMore = true;
					// The position passed back is three rows before the last visible one when
					// possible; for example lastPosition 20 gives 17, and lastPosition 2 gives 2.
					mRefreshListener.onLoadingMore(lastPosition > 3 ? lastPosition - 3 : lastPosition);
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	public interface OnRefreshListener {
		void onRefreshing();

		void onLoadingMore(int position);
	}
}
