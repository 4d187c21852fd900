/*
 * Inflates a fixed tip layout into this LinearLayout from every constructor and adds no behaviour
 * of its own.
 */
package com.quaviro.sled.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.quaviro.sled.util.R;

public class SeldTipView extends LinearLayout {
	public SeldTipView(Context context) {
		super(context);
		initLayout();
	}

	public SeldTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}
	@SuppressLint("NewApi")
	public SeldTipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}
	private void initLayout(){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated content directly under this LinearLayout.
		inflater.inflate(R.layout.ui_seld_tip_layout, this);
		
	}

}
