/*
 * An on/off toggle whose background swaps between two drawables, with an optional pair of child
 * views of which only the one for the current state is visible. A click flips the state through
 * setChecked and then reports the new value to the listener. Calling setChecked directly updates
 * the look without notifying. From XML it can take two label strings and an initial state.
 */
package com.quaviro.sled.email.wedget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviro.sled.email.R;

public class SwitchButton extends RelativeLayout {
	public final static int CHECKED_BG_RES_ID = R.drawable.cellelementsonswitch;
	public final static int UNCHECKED_BG_RES_ID = R.drawable.cellelementsoffswitch;
	protected boolean isChecked = false;
	protected View checkedView;
	protected View uncheckedView;
	protected OnCheckChangedListener onCheckChangedListener;
	
	public SwitchButton(Context context) {
		super(context);
		initialize();
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
		initFromAttributes(context, attrs);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
		initFromAttributes(context, attrs);
	}
	
	/**
	 * Centers the children. The click handler flips isChecked before the callback, so the listener
	 * receives the new value.
	 */
	protected void initialize() {
		setGravity(Gravity.CENTER);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setChecked(!isChecked);
				if (onCheckChangedListener != null)
					onCheckChangedListener.click(SwitchButton.this, isChecked);
			}
		});
	}
	
	/**
	 * Labels are created only when both strings are non-empty. The initial state defaults to false
	 * when the attribute is absent.
	 */
	protected void initFromAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
		String checkedString = a.getString(R.styleable.SwitchButton_checkedString);
		String uncheckedString = a.getString(R.styleable.SwitchButton_uncheckedString);
		boolean isChecked = a.getBoolean(R.styleable.SwitchButton_isChecked, false);
		
		if (!TextUtils.isEmpty(checkedString) && !TextUtils.isEmpty(uncheckedString))
			setContent(checkedString, uncheckedString);
		setChecked(isChecked);
	}
	
	public void setContent(String checkedString, String uncheckedString) {
		TextView checkedTextView = new TextView(getContext());
		checkedTextView.setText(checkedString);
		checkedTextView.setTextColor(Color.BLACK);
		
		TextView uncheckedTextView = new TextView(getContext());
		uncheckedTextView.setText(uncheckedString);
		uncheckedTextView.setTextColor(Color.BLACK);
		
		setContent(checkedTextView, uncheckedTextView);
	}
	
	/**
	 * Replaces every child with the two given views and reapplies the current state, so the
	 * visibilities match it at once.
	 */
	public void setContent(View checkedView, View uncheckedView) {
		this.checkedView = checkedView;
		this.uncheckedView = uncheckedView;
		removeAllViews();
		addView(checkedView);
		addView(uncheckedView);
		setChecked(isChecked);
	}
	
	/**
	 * INVISIBLE keeps the hidden view's space, so both centered children overlap and the switch
	 * keeps a steady size. A null view is skipped, so this works before setContent.
	 */
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
		if (isChecked) {
			setBackgroundResource(CHECKED_BG_RES_ID);
			if (checkedView != null)
				checkedView.setVisibility(View.VISIBLE);
			if (uncheckedView != null)
				uncheckedView.setVisibility(View.INVISIBLE);
		} else {
			setBackgroundResource(UNCHECKED_BG_RES_ID);
			if (uncheckedView != null)
				uncheckedView.setVisibility(View.VISIBLE);
			if (checkedView != null)
				checkedView.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setOnCheckChangedListener(OnCheckChangedListener onCheckChangedListener) {
		this.onCheckChangedListener = onCheckChangedListener;
	}
	
	public boolean isChecked() {
		return isChecked;
	}
	
	public interface OnCheckChangedListener {
		public void click(View view, boolean isChecked);
	}
}
