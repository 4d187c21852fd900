/*
 * A clickable toggle that swaps its background between two drawables and shows one of two child
 * views, the checked or the unchecked content. The other view is hidden with INVISIBLE, so the
 * layout size stays the same. Each click flips isChecked through setChecked and then notifies the
 * listener with the new state. When inflated from XML, the checkedString, uncheckedString and
 * isChecked attributes set the initial text and state.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviro.sled.util.R;

public class SwitchButton extends RelativeLayout{
	public static final int CHECKED_BG_RES_ID = R.drawable.switch_checked_bg;
	public static final int UNCHECKED_BG_RES_ID = R.drawable.switch_unchecked_bg;
	
	protected boolean isChecked;
	protected View checkedView;
	protected View uncheckedView;
	protected OnCheckChangedListener onCheckChangedListener;
	
	public SwitchButton(Context context){
		super(context);
		initialize();
	}
	
    public SwitchButton(Context context, AttributeSet attrs){
        super(context, attrs);
		initialize();
		initFromAttributes(context, attrs);
    }

	public SwitchButton(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initialize();
		initFromAttributes(context, attrs);
	}
	
	protected void initialize(){
		this.setGravity(Gravity.CENTER);
		this.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				// setChecked runs before the listener, so the callback already sees the new value.
				// Calling setChecked from code never fires the listener.
				setChecked(!isChecked);
				if(onCheckChangedListener != null)
					onCheckChangedListener.click(SwitchButton.this, isChecked);
			}
		});
	}
	
    protected void initFromAttributes(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.SwitchButton);
        String checkedString = a.getString(R.styleable.SwitchButton_checkedString);
        String uncheckedString = a.getString(R.styleable.SwitchButton_uncheckedString);
        boolean isChecked = a.getBoolean(R.styleable.SwitchButton_isChecked, false);
        
        // Text content is installed only when both strings are non-empty. Otherwise any existing
        // content stays and only the checked state is applied, which defaults to false.
        if(!TextUtils.isEmpty(checkedString) && !TextUtils.isEmpty(uncheckedString))
        	setContent(checkedString, uncheckedString);
        
    	setChecked(isChecked);
    }
    
    public void setContent(String checkedString, String uncheckedString){
    	TextView tv;
    	
    	tv = new TextView(getContext());
    	tv.setText(checkedString);
    	tv.setTextColor(Color.BLACK);
    	TextView tv2 = new TextView(getContext());
    	tv2.setText(uncheckedString);
    	tv2.setTextColor(Color.BLACK);
    	setContent(tv, tv2);
    }
    
    public void setContent(View checkedView, View uncheckedView){
    	this.checkedView = checkedView;
    	this.uncheckedView = uncheckedView;
    	// Clears all children first, so calling this again replaces the previous pair. Both views
    	// get default RelativeLayout params and overlap, and setChecked then reapplies visibility
    	// for the current state.
    	this.removeAllViews();
    	addView(checkedView);
    	addView(uncheckedView);
    	setChecked(isChecked);
    }
    
    public void setChecked(boolean isChecked){
    	this.isChecked = isChecked;
    	
    	// Null views are skipped, so this can run before setContent and then only the background
    	// changes.
    	if(isChecked){
    		this.setBackgroundResource(CHECKED_BG_RES_ID);
    		if(checkedView != null)
    			checkedView.setVisibility(View.VISIBLE);
    			if(uncheckedView != null)
    				uncheckedView.setVisibility(View.INVISIBLE);
    	}else{
    		this.setBackgroundResource(UNCHECKED_BG_RES_ID);
    		if(uncheckedView != null)
    			uncheckedView.setVisibility(View.VISIBLE);
    			if(checkedView != null)
    				checkedView.setVisibility(View.INVISIBLE);
    	}
    }
    
    public void setOnCheckChangedListener(OnCheckChangedListener onCheckChangedListener){
    	this.onCheckChangedListener = onCheckChangedListener;
    }
    
    public boolean isChecked(){
    	return isChecked;
    }
    
    
    public static interface OnCheckChangedListener{
    	public void click(View v, boolean isChecked);
    }
}
