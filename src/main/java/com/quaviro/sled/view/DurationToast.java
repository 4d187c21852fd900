/*
 * Extends Toast with arbitrary durations: show turns the stored duration into a count of showings
 * and runs showUntilCancel, which shows the toast and reposts itself on the shared uiHandler until
 * the count runs out, while cancel removes any pending repost before hiding the toast.
 */
package com.quaviro.sled.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.common.R;

@SuppressLint("NewApi")
public class DurationToast extends Toast {
	private static final int SHORT_DELAY = 2000; // 2 seconds
    private static final int LONG_DELAY = 3500; // 3.5 seconds
	/**
	 * Toast.LENGTH_SHORT and LENGTH_LONG are 0 and 1, so this is 2, the value that makes show
	 * repeat until cancel is called.
	 */
	private static final int LENGTH_MAX = Math.max(LENGTH_SHORT, LENGTH_LONG) + 1;
	
	protected TextView textView;
	protected int duration;
	protected int showCount = 0;
	
	@SuppressLint("InflateParams")
	public DurationToast(Context context) {
		super(context);
		
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflate.inflate(R.layout.duration_toast, null);
		textView = (TextView)v.findViewById(android.R.id.message);
        
        setView(v);
	}
	
	public void setText(CharSequence s) {
		textView.setText(s);
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
	
	@Override
	public void show() {
		if(duration == Toast.LENGTH_LONG || duration == Toast.LENGTH_SHORT) {
			super.setDuration(duration);
			showCount = 1;
		} else {
			super.setDuration(Toast.LENGTH_SHORT);
			if(duration == LENGTH_MAX)
				showCount = Integer.MAX_VALUE;
			else
				showCount = (int)Math.ceil(duration / (double)SHORT_DELAY);
		}
		showUntilCancel.run();
	}
	
	@Override
	public void cancel() {
		CMBaseApplication.uiHandler.removeCallbacks(showUntilCancel);
		super.cancel();
	}

	protected Runnable showUntilCancel = new Runnable() {
	    public void run() {
	    	DurationToast.super.show();
	    	showCount--;
	    	if(showCount > 0) {
	    		// Removing before posting keeps at most one repost pending; each comes 1500 ms
	    		// after the last showing, inside the 2000 ms SHORT_DELAY.
	    		CMBaseApplication.uiHandler.removeCallbacks(showUntilCancel);
	    		CMBaseApplication.uiHandler.postDelayed(showUntilCancel, (long)SHORT_DELAY - 500);
	    	}
	    }
	};
	
	public static DurationToast makeText(Context context, CharSequence text, int duration) {
		DurationToast toast = new DurationToast(context);
		toast.setText(text);
		toast.setDuration(duration);
		return toast;
	}
}
