package com.quaviro.sled.ui.linear;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose height always wraps its children, whatever height its parent offers (inside lists and
 * other wrap-content rows of a linear message).
 */
public class WrapContentHeightLinearLayout extends LinearLayout {

	public WrapContentHeightLinearLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}
}
