/*
 * A row of four equal-width text segments with a single selection, kept in each TextView's
 * selected state and drawn through a shared color selector and left, center, center, right
 * backgrounds. A tap on an unselected segment selects it and then reports its index (0 to 3) to
 * the listener. A tap on the selected segment does nothing. setSelected(int) changes the selection
 * without notifying, and getSelected reads it back by scanning in order.
 */
package com.quaviro.sled.email.wedget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.email.R;
import com.quaviro.sled.email.utils.Utils;

import org.xmlpull.v1.XmlPullParser;

public class SegmentControl extends LinearLayout{
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private TextView textView4;

	/**
	 * Optional; the click handlers check it for null before calling.
	 */
	private onSegmentViewClickListener listener;
	
	public SegmentControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	
	public SegmentControl(Context context) {
		super(context);
		
		init();
	}
	
	/**
	 * Builds all four segments in code and replaces any children, so child views declared in XML
	 * are removed.
	 */
	private void init(){
		textView1 = new TextView(getContext());
		textView2 = new TextView(getContext());
		
		// Zero width with weight 1 gives each of the four segments an equal share of the row
		// width.
		textView1.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
		textView2.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
		
		textView1.setText("SEG1");
		textView2.setText("SEG2");
		
		textView3 = new TextView(getContext());
		textView4 = new TextView(getContext());
		textView3.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
		textView4.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
		
		textView3.setText("SEG3");
		textView4.setText("SEG4");
		
		
		// The color list is parsed once and shared by all four segments, so text color follows
		// each one's selected state. If parsing throws, the exception is caught and the segments
		// keep their default text color.
		XmlPullParser xrp = getResources().getXml(R.drawable.segtextcolorselector);  
	      try {  
	        	ColorStateList csl = ColorStateList.createFromXml(getResources(), xrp);
	        	textView1.setTextColor(csl);
	        	textView2.setTextColor(csl);
	        	textView3.setTextColor(csl);
	        	textView4.setTextColor(csl);
	      } catch (Exception e) {  
	      }
		  
		textView1.setGravity(Gravity.CENTER);
		textView2.setGravity(Gravity.CENTER);
		// 29 dp converted to pixels by Utils.dip2px, used as the fixed height of every segment.
		int height = Utils.dip2px(getContext(), 29);
		textView1.setHeight(height);
		textView2.setHeight(height);
		
		textView3.setGravity(Gravity.CENTER);
		textView4.setGravity(Gravity.CENTER);
		textView3.setHeight(height);
		textView4.setHeight(height);
		
		textView1.setBackgroundResource(R.drawable.seg_left);
		textView2.setBackgroundResource(R.drawable.seg_center);
		
		textView3.setBackgroundResource(R.drawable.seg_center);
		textView4.setBackgroundResource(R.drawable.seg_right);
		
		setSegmentTextSize(14);
		// Segment 0 starts selected, so getSelected returns 0 until something changes it.
		textView1.setSelected(true);
		
		removeAllViews();
		addView(textView1);
		addView(textView2);
		addView(textView3);
		addView(textView4);
		
		invalidate();
		
		// Each handler returns early when its segment is already selected. That keeps repeat taps
		// from reaching the listener. Otherwise it selects first and notifies second, so
		// getSelected already holds the new index in the callback.
		textView1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(textView1.isSelected())
					return;
				setSelected(0);
				if(listener != null){
					listener.onSegmentViewClick(textView1, 0);
				}
			}
		});
		
		textView2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(textView2.isSelected())
					return;
				setSelected(1);
				if(listener != null){
					listener.onSegmentViewClick(textView2, 1);
				}
			}
		});
		
		textView3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (textView3.isSelected())
					return;
				setSelected(2);
				if (listener != null) {
					listener.onSegmentViewClick(textView3, 2);
				}
			}
		});

		textView4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (textView4.isSelected())
					return;
				setSelected(3);
				if (listener != null) {
					listener.onSegmentViewClick(textView4, 3);
				}
			}
		});
	}
	
	/**
	 * The size is taken in dip units, not sp, and is applied to all four segments alike.
	 */
	public void setSegmentTextSize(int size){
		textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		textView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		textView4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
	}
	
	public void setOnSegmentViewClickListener(onSegmentViewClickListener l){
		this.listener = l;
		
	}

	/**
	 * An index outside 0 to 3 matches no branch and changes nothing.
	 */
	public void setSegmentText(CharSequence charSequence, int index) {
		if (index == 0)
			textView1.setText(charSequence);
		if (index == 1)
			textView2.setText(charSequence);
		if (index == 2)
			textView3.setText(charSequence);
		if (index == 3)
			textView4.setText(charSequence);
	}
	
	/**
	 * Overload of View.setSelected taking a segment index. It sets exactly one segment and clears
	 * the other three; an index outside 0 to 3 leaves the current selection unchanged. It does not
	 * call the listener.
	 */
	public void setSelected(int index){
		if(index == 0){
			textView1.setSelected(true);
			textView2.setSelected(false);
			textView3.setSelected(false);
			textView4.setSelected(false);
		}
		if(index == 1){
			textView1.setSelected(false);
			textView2.setSelected(true);
			textView3.setSelected(false);
			textView4.setSelected(false);
		}
		if (index == 2) {
			textView1.setSelected(false);
			textView2.setSelected(false);
			textView3.setSelected(true);
			textView4.setSelected(false);
		}
		if (index == 3) {
			textView1.setSelected(false);
			textView2.setSelected(false);
			textView3.setSelected(false);
			textView4.setSelected(true);
		}
	}
	
	/**
	 * Returns the first selected segment in order 0 to 3, and 3 when none is selected.
	 */
	public int getSelected(){
		if(textView1.isSelected()){
			return 0;
		}
		if(textView2.isSelected()){
			return 1;
		}
		if (textView3.isSelected()) {
			return 2;
		}
		if (textView4.isSelected()) {
			return 3;
		}
		return 3;
	}

	public interface onSegmentViewClickListener{
		void onSegmentViewClick(View v, int index);
	}
}
