/*
 * Shows a vertical strip of index entries that stays GONE until setAlphabet fills it with one
 * equally tall TextView per entry. Touching or dragging maps the finger's y position to an entry,
 * highlights it through setSelected and tells the registered AlphabetListener whenever the entry
 * changes.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.sled.util.R;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UnitConverter;

public class AlphabetBar2 extends LinearLayout
{
	/**
	 * The 26 letters followed by "#", in display order.
	 */
	public static final String[] ALPHABET = new String[] { "A", "B", "C", "D",
		"E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
		"S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

	public AlphabetBar2(Context context) 
	{
		super(context);
		initialize();
	}
	
	public AlphabetBar2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize();
	}
	
	protected void initialize() 
	{
		setOrientation(VERTICAL);
		setVisibility(GONE);
	}

	protected String[] alphabet;
	public void setAlphabet(String[] value)
	{
		alphabet = value;
		removeAllViews();
		// The old views are removed, so no entry is highlighted any more.
		selectedLetter = null;
		setVisibility(VISIBLE);
		// Height 0 with weight 1 gives every entry an equal share of the bar's height; the one
		// LayoutParams object is shared by all entries.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, 0);
		params.weight = 1;
		params.gravity = Gravity.CENTER;
		float textSize = UnitConverter.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 8);
		for (String text: alphabet) 
		{
			TextView textView = new TextView(getContext());
			textView.setTextColor(Color.argb(150, 150, 150, 150));
			textView.setBackgroundColor(Color.argb(0, 255, 255, 0));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			textView.setText(text);
			textView.setGravity(Gravity.CENTER);
			textView.setLayoutParams(params);
			textView.setPadding(0, 0, 0, 1);
			
			addView(textView);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		
		// Each entry owns an equal band of the height. With height 540 and 27 entries, unit is 20
		// and y = 95 gives pos 4; touches above or below the bar are clamped to the first or last
		// entry.
		double unit = getHeight() * 1.0 / alphabet.length;
		switch(event.getAction())
		{
		// With no break, a press falls through to the move case, so the touched entry is selected
		// at once.
		case MotionEvent.ACTION_DOWN:setBackgroundColor(Color.argb(50, 100, 200, 100));
		case MotionEvent.ACTION_MOVE:
			int pos = (int)(event.getY() / unit);
			if(pos < 0)
				pos = 0;
			else if(pos > alphabet.length - 1)
				pos = alphabet.length - 1;
			
			String letter = alphabet[pos];
			// The listener fires only when the entry under the finger changes, not on every move.
			if(!letter.equals(selectedLetter))
			{
				setSelected(letter);
				if(listener != null)
					listener.positionChanged(letter);
			}
			break;
		case MotionEvent.ACTION_UP:setBackgroundResource(0);break;
		}
		return true;
	}
	
	protected String selectedLetter;
	public void setSelected(String letter)
	{
		if(alphabet == null)
			return;
		
		if(StringUtil.isEqualsNoCaseEmptyOrNull(letter, selectedLetter))
			return;
		
		// 还原上次选择
		if(!TextUtils.isEmpty(selectedLetter))
		{
			// The colours restored here are the defaults set in setAlphabet.
			int pos = ArrayUtil.indexOf(alphabet, selectedLetter);
			TextView textView = (TextView)getChildAt(pos);
			textView.setTextColor(Color.argb(150, 150, 150, 150));
			textView.setBackgroundColor(Color.argb(0, 255, 255, 0));
		}
		
		if(TextUtils.isEmpty(letter))
			return;
		
		int pos = ArrayUtil.indexOf(alphabet, letter);
		// An entry not found in the alphabet leaves no entry highlighted.
		if(pos == -1)
			return;
		
		TextView textView = (TextView)getChildAt(pos);
		textView.setBackgroundResource(R.drawable.alphabet_bar_item_selected_bg);
		textView.setTextColor(Color.WHITE);
		
		selectedLetter = letter;
	}
	
	protected AlphabetListener listener;
	public void setOnAlphabetListener(AlphabetListener value)
	{
		listener = value;
	}
	
	public interface AlphabetListener 
	{
		public void positionChanged(String letter);
	}
}
