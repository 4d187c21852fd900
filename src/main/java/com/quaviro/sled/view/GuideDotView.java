/*
 * Row of dot images laid out horizontally. setLength discards any existing dots and builds one
 * ImageView per position, and setCurrIndex repaints them so only the dot at currIndex uses the
 * selected drawable. A length of 0 or 1 produces no dots at all.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaviro.sled.authentication.R;

public class GuideDotView extends LinearLayout{

	private int length;
	private int currIndex;

	public GuideDotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		initWithAttrs(attrs);
	}

	private void initWithAttrs(AttributeSet attrs) {
		
	}

	/**
	 * Only appends dots, so callers must clear old children first, as setLength does, or the row
	 * would keep growing.
	 */
	private void initalize() {
		if(length <= 1)
			return;
			
		for(int i = 0;i < length;++i){
			ImageView imageView = new ImageView(getContext());
			if(i != currIndex)
				imageView.setImageResource(R.drawable.dot_icon_unselected);
			else
				imageView.setImageResource(R.drawable.dot_icon_selected);
			// Padding is in raw pixels, not density-scaled.
			int padding = 10;
			imageView.setPadding(padding, padding, padding, padding);
			addView(imageView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
		if(getChildCount() > 0)
			removeAllViews();
		initalize();
	}

	public int getCurrIndex() {
		return currIndex;
	}

	public void setCurrIndex(int currIndex) {
		this.currIndex = currIndex;
		refreshUi();
	}
	
	/**
	 * Matches child i to position i, so it assumes setLength has already built exactly length
	 * children.
	 */
	private void refreshUi(){
		if(length <= 1)
			return;
			
		for(int i = 0;i < length; ++i){
			ImageView imageView = (ImageView)getChildAt(i);
			if(i != currIndex)
				imageView.setImageResource(R.drawable.dot_icon_unselected);
			else
				imageView.setImageResource(R.drawable.dot_icon_selected);
		}
	}
}
