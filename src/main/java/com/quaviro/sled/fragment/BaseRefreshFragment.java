/*
 * Base for fragments whose content sits in a SwipeRefreshLayout with a LoaderView status overlay,
 * both looked up by id and both optional. initViews wires the refresh listener and colours and
 * starts the loader in LOADING status, and initListeners routes back-button and loader clicks to
 * overridable hooks. Subclasses switch between showStatusView and showContentView and drive the
 * spinner through the setSwipeRefresh helpers, most of which do nothing when the layout is absent.
 */
package com.quaviro.sled.fragment;

import android.graphics.Color;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaviro.sled.common.R;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.view.LoaderView;

public abstract class BaseRefreshFragment extends CMBaseFragment
		implements SwipeRefreshLayout.OnRefreshListener {
	protected SwipeRefreshLayout mSwipeRefreshLayout;
	protected LoaderView mBaseLoaderView;
	private Runnable refreshAutoRunnable;

	protected void initViews() {
		super.initViews();
		
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_base_refresh);
		if(mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setOnRefreshListener(this);
			mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color1,
								                        R.color.swiperefresh_color2,
								                        R.color.swiperefresh_color3, 
								                        R.color.swiperefresh_color4);	
		}
		
		mBaseLoaderView = (LoaderView) findViewById(R.id.status_view_base_refresh);
		if(mBaseLoaderView != null) {
			// Makes the loader's container background transparent before starting it in LOADING
			// status.
			mBaseLoaderView.findViewById(R.id.container_layout).setBackgroundColor(Color.TRANSPARENT);
			mBaseLoaderView.setStatus(LoaderView.Status.LOADING);
		}
	}
	
	protected void initListeners() {
		super.initListeners();
		View.OnClickListener clickListener = new View.OnClickListener() {
			public void onClick(View v) {
				// One listener serves both views: the back button is matched by id, the loader by
				// identity.
				int id = v.getId();
				if (id == R.id.btn_back) {
					onBackViewClick();
				} else if(v.equals(mBaseLoaderView)) {
					onErrorViewOnClick();
				}
			}
		};
		
		View view = (View) findViewById(R.id.btn_back);
		if (view != null) {
			view.setOnClickListener(clickListener);
		}
		
		if(mBaseLoaderView != null) {
			mBaseLoaderView.setOnClickListener(clickListener);
		}
	}
	
	@Override
	public void onRefresh() {

	}
	
	protected void onErrorViewOnClick(){
		
	}

	protected void onBackViewClick() {
		finish();
	}
	
	/**
	 * Hides the refresh layout and shows the loader in the given status; the overload below also
	 * passes text for that status.
	 */
	protected void showStatusView(LoaderView.Status status) {
		if(mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setVisibility(View.GONE);
		}
		if(mBaseLoaderView != null) {
			mBaseLoaderView.setVisibility(View.VISIBLE);
			mBaseLoaderView.setStatus(status);
		}
	}
	
	protected void showStatusView(LoaderView.Status status, String content) {
		if(mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setVisibility(View.GONE);
		}
		if(mBaseLoaderView != null) {
			mBaseLoaderView.setVisibility(View.VISIBLE);
			mBaseLoaderView.setStatus(status, content);
		}
	}
	
	protected void showContentView() {
		if(mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setVisibility(View.VISIBLE);
		}
		if(mBaseLoaderView != null) {
			mBaseLoaderView.setVisibility(View.GONE);
		}
	}
	
	protected void setSwipeRefreshLoadingState() {
		setSwipeRefreshLoadingState(null);
	}
	
	protected void setSwipeRefreshLoadingState(final Method.Action action) {
		if(mSwipeRefreshLayout == null)
			return;
		// Posting defers setRefreshing to the layout's message queue, which also covers calls made
		// before layout; the action then runs on the UI thread right after the spinner starts.
		mSwipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				mSwipeRefreshLayout.setRefreshing(true);
				if(action != null) {
					action.invoke();
				}
			}
		});
	}
	
	protected void setSwipeRefreshLoadedState() {
		// After 1000 ms this both stops the spinner and re-enables pull-to-refresh. It does not
		// check for null, unlike the other methods.
		mSwipeRefreshLayout.postDelayed(new Runnable() {
			public void run() {
				setSwipeRefreshEnable(true);
				setSwipeRefreshRefreshing(false);
			}
		}, 1000);
	}
	
	protected void setSwipeRefreshEnable(boolean enable) {
		if(mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setEnabled(enable);
		}
	}
	
	protected void setSwipeRefreshRefreshing(boolean refresh) {
		if(mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setRefreshing(refresh);
		}
	}
	
	/**
	 * Acts at once, re-enabling the gesture and stopping the spinner.
	 */
	protected void setSwipeRefreshLoadedState(long delayMillis) {
		if(mSwipeRefreshLayout == null)
			return;
		mSwipeRefreshLayout.setEnabled(true);
		mSwipeRefreshLayout.setRefreshing(false);
	}
	
	protected void showRefreshAuto() {
		if(mSwipeRefreshLayout == null)
			return;
		// The runnable is created on the first call and reused; any pending run is removed before
		// reposting, so rapid calls leave a single queued run.
		if(refreshAutoRunnable != null){
			mSwipeRefreshLayout.removeCallbacks(refreshAutoRunnable);
		}else{
			refreshAutoRunnable = new Runnable() {

				@Override
				public void run() {
					setSwipeRefreshLoadingState();
				}
			};
		}
		mSwipeRefreshLayout.removeCallbacks(refreshAutoRunnable);
		mSwipeRefreshLayout.postDelayed(refreshAutoRunnable, 0);
	}
	
	protected boolean isRefreshing(){
		// True only when the layout exists, is VISIBLE and is currently refreshing.
		return !(mSwipeRefreshLayout == null || mSwipeRefreshLayout.getVisibility() != View.VISIBLE 
				|| !mSwipeRefreshLayout.isRefreshing());
	}
	
}
