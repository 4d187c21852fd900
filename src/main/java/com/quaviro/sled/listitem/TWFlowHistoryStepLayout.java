/*
 * Builds one step of a flow-history list: a numbered badge, top and bottom connector bars, and a
 * container that holds one caller-supplied content view. initialize inflates the step layout into
 * this frame and caches the badge and container, so the other methods rely on it having run in the
 * constructor. setActive changes the badge background and, when the content is a
 * TWFlowHistoryTextView, forwards the call so the text is highlighted too.
 */
package com.quaviro.sled.listitem;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaviro.sled.teamwork.R;

public class TWFlowHistoryStepLayout extends FrameLayout{
	
	protected LayoutInflater inflater;
	protected TextView stepNumView;
	protected View contentView;
	protected ViewGroup containerLayout;

	public TWFlowHistoryStepLayout(Context context) {
		super(context);
		initialize();
	}
	
	protected void initialize()
	{
		// The context must be an Activity; any other Context fails this cast during construction.
		inflater = ((Activity)getContext()).getLayoutInflater();
		inflater.inflate(R.layout.tw_flow_history_step_layout, this);
		stepNumView = (TextView) findViewById(R.id.step_num_view);
		containerLayout = (ViewGroup) findViewById(R.id.container_layout);
	}
	
	public void setActive()
	{
		stepNumView.setBackgroundResource(R.drawable.tw_flow_history_step_num_p);
		if(contentView != null && contentView instanceof TWFlowHistoryTextView)
		{
			TWFlowHistoryTextView flowHistoryTextView = (TWFlowHistoryTextView) contentView;
			flowHistoryTextView.setActive();
		}
	}
	
	public void setStepNum(int num)
	{
		stepNumView.setText(String.valueOf(num));
	}
	
	public void addContentView(View view)
	{
		contentView = view;
		// Layout params the caller already set are kept and must be FrameLayout.LayoutParams;
		// without them the view gets full width, its own height and centred gravity.
		FrameLayout.LayoutParams flp = (LayoutParams) contentView.getLayoutParams();
		if(flp == null)
		{
			flp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			flp.gravity = Gravity.CENTER;
		}
		// Each call adds another child to the container, while contentView tracks only the latest
		// one.
		containerLayout.addView(contentView, flp);
	}
	
	public void hideTopBarView()
	{
		// INVISIBLE rather than GONE, so the bar keeps its space in the layout.
		findViewById(R.id.top_bar_view).setVisibility(View.INVISIBLE);
	}
	
	public void hideBottomBarView()
	{
		findViewById(R.id.bottom_bar_view).setVisibility(View.INVISIBLE);
	}

}
