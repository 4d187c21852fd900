/*
 * Draws a one-pixel horizontal divider inside a FrameLayout. The line starts GONE and appears only
 * once setPaddingLeft is called, which also indents it by that many pixels from the left edge.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.quaviro.sled.util.R;

public class SplitLineView extends FrameLayout{
	protected final int SPLIT_LINE_COLOR = R.color.list_split_line;
	
	protected View lineView;
	
	public SplitLineView(Context context){
		super(context);
		initialize();
	}

	public SplitLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public SplitLineView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initialize();
	}
	
	protected void initialize(){
		lineView = new View(getContext());
		lineView.setVisibility(GONE);
		lineView.setBackgroundResource(SPLIT_LINE_COLOR);
		
		// The height is a fixed 1 pixel, not dips, so the line stays one pixel thin at every
		// screen density.
		addView(lineView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
	}

	public void setPaddingLeft(int paddingLeft){
		lineView.setVisibility(VISIBLE);
		this.setPadding(paddingLeft, 0, 0, 0);
	}
}
