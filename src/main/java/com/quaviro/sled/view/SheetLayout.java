/*
 * Shows a bottom sheet in its own full-screen application window over a MaskView. show() adds the
 * layout to the WindowManager when it has no parent, shows the mask and slides the content up from
 * below. hide() hides the mask and slides the content down, and at the end of the animation it
 * hides the content and takes the layout out of the window. The mask's onHide callback and the
 * Back key both lead to hide().
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.quaviro.sled.util.R;

public class SheetLayout extends RelativeLayout {
	/**
	 * Shared by the mask and by both slide animations, so they finish together.
	 */
	protected static final long durationMillis = 200;
	protected MaskView maskView;
	protected FrameLayout sheetContentLayout;
	protected WindowManager windowManager;
	protected GestureDetector gestureDetector;
	
	public SheetLayout(Context context) {
		super(context);
		initialize();
	}

	public SheetLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public SheetLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}
	
	protected void initialize(){
		maskView = new MaskView(getContext(), this);
		maskView.setCanCancel(true);
		maskView.setDurationMillis(durationMillis);
		maskView.setOnMaskListener(new MaskView.SimpleMaskListener() {
			@Override
			public void onShow() {
				
			}
			
			@Override
			public void onHide() {
				hide();
			}
		});
		// The content container starts GONE and is pinned to the bottom of the full-screen window.
		// Views given to setContentView are stacked inside it.
		sheetContentLayout = new FrameLayout(getContext());
		sheetContentLayout.setBackgroundResource(R.drawable.sheet_layout_bg);
		sheetContentLayout.setVisibility(View.GONE);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		addView(sheetContentLayout, lp);

		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		
		gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener(){
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				hide();
				return super.onSingleTapUp(e);
			}
		});
		
		// The key listener only receives Back when the layout has focus, so it is made focusable
		// below, including in touch mode.
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
					hide();
					return true;
				}
				return false;
			}
		});
		setFocusable(true);
		setFocusableInTouchMode(true);

	}
	
	/**
	 * Adds the view without removing earlier ones, so each call adds one more child.
	 */
	public void setContentView(View view){
		sheetContentLayout.addView(view);
	}
	
	public void show(){
		// The parent check prevents adding the same view to the WindowManager twice when show() is
		// called while it is already attached.
		if (getParent() == null) {
			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
			layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
			layoutParams.format = PixelFormat.TRANSPARENT;
	    	layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
	    	layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
	    	layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
			windowManager.addView(this, layoutParams);
		}
		
		maskView.show();
		sheetContentLayout.setVisibility(View.VISIBLE);
		sheetContentLayout.clearAnimation();
		// The content starts one full height of its own below its final position (y factor 1) and
		// slides up to 0.
		Animation an = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, 
				Animation.RELATIVE_TO_SELF, 0);
		an.setDuration(durationMillis);
		sheetContentLayout.startAnimation(an);
	}
	
	public void hide(){
		maskView.hide();
		// clearAnimation stops a show animation that is still running, so the hide starts at once.
		sheetContentLayout.clearAnimation();
		Animation an = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_SELF, 1);
		an.setDuration(durationMillis);
		an.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				sheetContentLayout.setVisibility(View.GONE);
				// Calling hide() while detached still runs the animation, but removeView is
				// skipped because the view is not in the window.
				if (getParent() != null) {
					windowManager.removeView(SheetLayout.this);
				}
			}
		});
		sheetContentLayout.startAnimation(an);
	}
}
