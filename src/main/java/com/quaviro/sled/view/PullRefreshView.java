/*
 * Draws the header above a pull-to-refresh list: an arrow indicator, a progress bar, a hint line
 * and a "last updated" time. The owning list calls down or up while the user drags, loading when a
 * refresh starts and complete when it ends. Each call swaps which of the arrow and progress bar is
 * visible and sets the hint text. The two static hint strings are read again from locale resources
 * by every constructor, so all instances share the last values read.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.util.R;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;

import java.util.Date;

public class PullRefreshView extends FrameLayout {
	protected ImageView refreshIndicatorView;
	protected ProgressBar bar;
	protected TextView downTextView;
	protected TextView timeTextView;
	protected static String REFRESH_RELEASE_TEXT;
	protected static String REFRESH_DOWN_TEXT;
   
	public PullRefreshView(Context context) {
		super(context);
		REFRESH_RELEASE_TEXT = UITools.getLocaleTextResource(R.string.refresh_after_release);
		REFRESH_DOWN_TEXT = UITools.getLocaleTextResource(R.string.drop_down_to_refresh);
		// The layout is inflated with the application instance as context, not the context passed
		// to the constructor.
		LayoutInflater.from(BaseApplication.Instance).inflate(R.layout.refresh_top_item, this);
		refreshIndicatorView = (ImageView) findViewById(R.id.indicator);
		bar = (ProgressBar) findViewById(R.id.progress);
		downTextView = (TextView) findViewById(R.id.refresh_hint);
		timeTextView = (TextView) findViewById(R.id.refresh_time);
		// Until the first complete(), the time line shows when the view was created.
		refreshTimeBySystem();
	}
	
	public void up(){
		timeTextView.setVisibility(View.VISIBLE);
		refreshIndicatorView.setVisibility(View.VISIBLE);
		bar.setVisibility(View.GONE);
		downTextView.setText(REFRESH_RELEASE_TEXT);
		refreshIndicatorView.setImageResource(R.drawable.refresh_arrow_up);
	}
	
	public void down(){
		timeTextView.setVisibility(View.VISIBLE);
		refreshIndicatorView.setVisibility(View.VISIBLE);
		bar.setVisibility(View.GONE);
		downTextView.setText(REFRESH_DOWN_TEXT);
		refreshIndicatorView.setImageResource(R.drawable.refresh_arrow_down);
	}
	
	/**
	 * The time line keeps its current visibility. The loading text is looked up on every call
	 * rather than cached in a static field.
	 */
	public void loading(){
		refreshIndicatorView.setVisibility(View.GONE);
		downTextView.setText(UITools.getLocaleTextResource(R.string.loading));
		bar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The hint text is not reset here. The next up() or down() call replaces it.
	 */
	public void complete(){
		refreshIndicatorView.setVisibility(View.VISIBLE);
		timeTextView.setVisibility(View.VISIBLE);
		refreshTimeBySystem();
		bar.setVisibility(View.GONE);
	}
	
	/**
	 * Formats the current time with AppGlobal.sdf1 and places it into the update_at_time template
	 * through StringUtil.format.
	 */
	protected void refreshTimeBySystem(){
		String dateStr = AppGlobal.sdf1.format(new Date());
		timeTextView.setText(StringUtil.format(UITools.getLocaleTextResource(R.string.update_at_time), dateStr));
	}
}
