/*
 * Builds, at construction time, an AlertDialog.Builder whose view is a grey panel holding a
 * message label above a seek bar. The dialog itself is not created or shown here. Callers fetch
 * the builder, seek bar and label through the getters to add buttons and listeners, then show the
 * dialog.
 */
package com.almetix.iapppdf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.almetix.iapppdf.util.SPLayoutUtil;
import com.almetix.iapppdf.util.SPStringConstant;

public class SPBorderWidthDialog {
	
	private Context mContext;
	
	// 对话框
	private AlertDialog.Builder dialog;
	private SeekBar mSeekBar;
	private TextView mShowSeekView;
	
	private int mSeekBarMax;
	private int mSeekBarProgress;
	private String mTextViewMsg;
	private String mDialogTitle;

	/**
	 * Each argument is stored before initView, which reads all of them. The max and progress
	 * values go straight into the SeekBar.
	 */
	public SPBorderWidthDialog(Context mContext, int mSeekBarMax,
			int mSeekBarProgress,String mTextViewMsg,String mDialogTitle) {
		super();
		this.mContext = mContext;
		this.mSeekBarMax = mSeekBarMax;
		this.mSeekBarProgress = mSeekBarProgress;
		this.mTextViewMsg = mTextViewMsg;
		this.mDialogTitle = mDialogTitle;
		this.initView();
	}

	/**构造器初始化视图*/
	private void initView(){
		
		// 父容器视图
		RelativeLayout mRelativeLayout = new RelativeLayout(mContext);
		mRelativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		mRelativeLayout.setBackgroundColor(Color.parseColor("#AAAAAA"));

		// 顶部文本
		mShowSeekView = new TextView(mContext);
		// A generated id is needed because the seek bar's BELOW rule refers to the label by id.
		int mShowSeekViewID = SPLayoutUtil.generateViewId();
		RelativeLayout.LayoutParams mShowSeekViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		mShowSeekViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mShowSeekViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// A margin of 20dp is converted to pixels, so the spacing looks the same across screen
		// densities.
		int topMargin = SPLayoutUtil.dip2px(mContext, 20);
		mShowSeekViewLayoutParams.topMargin = topMargin;
		mShowSeekView.setLayoutParams(mShowSeekViewLayoutParams);
		mShowSeekView.setId(mShowSeekViewID);
		mShowSeekView.setTextColor(Color.BLACK);
		mShowSeekView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		mShowSeekView.setText(mTextViewMsg);

		// 滚动条
		mSeekBar = new SeekBar(mContext);
		RelativeLayout.LayoutParams mSeekBarLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		mSeekBarLayoutParams.addRule(RelativeLayout.BELOW,mShowSeekViewID);
		int secondLevelMargin = SPLayoutUtil.dip2px(mContext, 20);
		mSeekBarLayoutParams.leftMargin = secondLevelMargin;
		mSeekBarLayoutParams.rightMargin = secondLevelMargin;
		// 添加SeekBar ID
		int mSeekBarID = SPLayoutUtil.generateViewId();
		mSeekBar.setId(mSeekBarID);
		mSeekBar.setLayoutParams(mSeekBarLayoutParams);
		// setMax comes before setProgress so that a starting value above the SeekBar's default
		// maximum of 100 is not clamped.
		mSeekBar.setMax(mSeekBarMax);
		mSeekBar.setProgress(mSeekBarProgress);
		// Replaces the platform look with the drawables supplied by SPLayoutUtil.
		mSeekBar.setProgressDrawable(SPLayoutUtil.getSeekBarProgress(mContext));
		mSeekBar.setThumb(SPLayoutUtil.getSeekBarThumb(mContext));
		// 添加至父容器
		mRelativeLayout.addView(mShowSeekView);
		mRelativeLayout.addView(mSeekBar);
		
		dialog = new AlertDialog.Builder(mContext);
		// The title is the constructor's mDialogTitle argument.
		dialog.setTitle(mDialogTitle);// 标题
		dialog.setView(mRelativeLayout);// 视图
	}
	
	/**获得对话框*/
	public AlertDialog.Builder getDialog(){
		// Returns the same builder on every call, and the caller must create or show it.
		return this.dialog;
	}
	
	/**获得滚动条*/
	public SeekBar getSeekBar(){
		return this.mSeekBar;
	}
	
	/**获得顶部文本框*/
	public TextView getTextView(){
		return this.mShowSeekView;
	}

}
