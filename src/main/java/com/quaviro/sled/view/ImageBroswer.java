/*
 * Full-screen image viewer on a black background. A spinner shows until setBitmap arrives, then
 * the bitmap is fitted inside the visible window area and centred. showFromTargetView adds the
 * viewer straight to the WindowManager and scales it up from the target view's centre. A single
 * tap or the back key then removes it through hide, which also resets it to the spinner state.
 * Touches drive a small state machine in mode: one finger drags the image and two fingers pinch
 * it, both by calling setFrame on the image view directly.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quaviro.utils.LogPrint;

public class ImageBroswer extends RelativeLayout{
	
	/**
	 * Current gesture; move and scale each return early unless it matches their own mode.
	 */
	protected enum Mode{
		NONE,SCALE,MOVE
	}
	
	protected static final String TAG = "ImageBroswer";
	protected WindowManager windowManager;
	protected RelativeLayout containerView;
	protected ProgressBar loadingView;
	protected TImageView imageView;
	protected boolean isAttachedToWindow = false;
	protected Bitmap bitmap;
	protected GestureDetector gestureDetector;

	/**
	 * diffX and diffY hold the offset from the touch point to the image's top-left at touch-down;
	 * lastDistance is the finger span at the last applied pinch step.
	 */
	float diffX, diffY, lastDistance;
	protected Mode mode;
	/**
	 * Set once showFromTargetView runs; hide and the back key do nothing until then.
	 */
	protected boolean attachToWindowDialog;
	
	public ImageBroswer(Context context) {
		super(context);
		initialize();
	}
	
	public ImageBroswer(Context context, AttributeSet attrs){
		super(context, attrs);
		initialize();
	}
	
	public ImageBroswer(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initialize();
	}
	
	protected void initialize(){
		// Focus in touch mode is what lets the key listener receive the back key.
		setFocusable(true);
		setFocusableInTouchMode(true);
		
		containerView = new RelativeLayout(getContext());
		containerView.setBackgroundColor(0xff000000);
		addView(containerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		imageView = new TImageView(getContext());
		containerView.addView(imageView);
		
		loadingView = new ProgressBar(getContext());
		LayoutParams rlp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// Rule value -1 means true here, so the spinner is centred in the container.
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		containerView.addView(loadingView, rlp);
		
		windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		
		// Any tap calls hide, which only acts when the viewer was shown as a window.
		gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener(){
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				hide();
				return super.onSingleTapUp(e);
			}
		});
		
		setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                // Consumes only the back key's down event; everything else passes through.
                if (attachToWindowDialog 
                		&& KeyEvent.KEYCODE_BACK == keyCode
                		&& event.getAction() == KeyEvent.ACTION_DOWN) {
                	hide();
                	return true;
                }
                
                return false;
            }
        });
		
		setFocusable(true);
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		LogPrint.debug(TAG,"ACTION:" + event.getAction() + "  x:" + event.getX() + "   y:" + event.getY());
		// The detector sees every event first, so a tap both hides the viewer and feeds move.
		gestureDetector.onTouchEvent(event);
		
		if(event.getActionMasked() == MotionEvent.ACTION_DOWN)
		{
			if(event.getPointerCount() == 1){
				mode = Mode.MOVE;
			} else if(event.getPointerCount() == 2){
				mode = Mode.SCALE;
			}
		}
		
		// A second finger forces SCALE, which keeps move inactive even after that finger lifts,
		// until ACTION_UP resets to NONE and the next ACTION_DOWN restores MOVE.
		if(event.getPointerCount() == 1){
			move(event);
		} else if(event.getPointerCount() == 2){
			mode = Mode.SCALE;
			scale(event);
		}

		if(event.getActionMasked() == MotionEvent.ACTION_UP)
			mode = Mode.NONE;
		return true;
	}	
	
	protected void scale(MotionEvent event){
		if(mode != Mode.SCALE)
			return;
		
		float diffx = event.getX(1) - event.getX(0);
		float diffy = event.getY(1) - event.getY(0);
		switch(event.getActionMasked()){
		case MotionEvent.ACTION_DOWN:
			lastDistance = (float) Math.sqrt(diffx * diffx + diffy * diffy);
			break;
		case MotionEvent.ACTION_MOVE:
			float distance = (float) Math.sqrt(diffx * diffx + diffy * diffy);
			float distanceratio = distance - lastDistance;
			// Changes within 2 px are ignored without updating lastDistance, so slow pinches
			// accumulate until they pass the threshold.
			if (distanceratio <= 2 && distanceratio >= -2)
				break;
			
			// Each step moves every edge by 3% of the current size, e.g. a 1000 px wide image
			// grows to 1060 px or shrinks to 940 px.
			float factor = 0.03f;
			if (distanceratio > 0) { // scale up
				imageView.setFrame(imageView.getLeft() - (int)(imageView.getWidth() *factor), 
						imageView.getTop() - (int)(imageView.getHeight() *factor), 
						imageView.getRight() + (int)(imageView.getWidth() *factor), 
						imageView.getBottom() + (int)(imageView.getHeight() *factor));
			}
			else if (distanceratio < 0) { // scale down
				
				// Shrinking stops once both width and height fall below 30% of the container.
				if(!(imageView.getWidth() * 1.0f / containerView.getWidth() < 0.3 &&
						imageView.getHeight() * 1.0f / containerView.getHeight() < 0.3))
					imageView.setFrame(imageView.getLeft() + (int)(imageView.getWidth() * factor), 
							imageView.getTop() + (int)(imageView.getHeight() * factor), 
							imageView.getRight() - (int)(imageView.getWidth() * factor), 
							imageView.getBottom() - (int)(imageView.getHeight() * factor));	 
			}

			lastDistance = distance;

			break;
		case MotionEvent.ACTION_POINTER_UP:
			imageView.clearAnimation();
			break;
		}
	}
	
	protected void move(MotionEvent event){
		if(mode != Mode.MOVE)
			return;
		
		switch(event.getActionMasked()){
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates minus the image's left and top, so the grabbed point stays
			// under the finger while dragging.
			diffX = event.getRawX() - imageView.getLeft();
			diffY = event.getRawY() - imageView.getTop();
			break;
		case MotionEvent.ACTION_MOVE:
			int l = (int)(event.getRawX() - this.diffX);
			int t = (int)(event.getRawY() - this.diffY);
			int r = l + imageView.getWidth();
			int b = t + imageView.getHeight();
			imageView.setFrame(l, t, r, b);
			break;
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		isAttachedToWindow = true;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		isAttachedToWindow = false;
	}
	
	public void setBitmap(final Bitmap bm){
		bitmap = bm;
		loadingView.setVisibility(View.INVISIBLE);
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageBitmap(bm);
		// Centring happens only when the view is in a window or was shown through
		// showFromTargetView, because calcPosition reads the window's visible frame.
		if(attachToWindowDialog || isAttachedToWindow)
			center();
	}
	
	protected void center(){
		Rect rect = calcPosition();
		LayoutParams rlp = (LayoutParams)imageView.getLayoutParams();
		rlp.width = rect.width();
		rlp.height = rect.height();
		rlp.leftMargin = rect.left;
		rlp.topMargin = rect.top;
		imageView.setLayoutParams(rlp);
	}
	
	/**
	 * Fits the bitmap inside the visible frame: the axis with the larger bitmap-to-window ratio
	 * fills the frame and the other axis is centred. E.g. 2000x1000 in 1000x1800 gives ratios 2.0
	 * and about 0.56, so the image is 1000x500 with its top at 650.
	 */
	protected Rect calcPosition(){
		Rect windowRect = new Rect();
		getWindowVisibleDisplayFrame(windowRect);
		float scaleW = bitmap.getWidth() * 1.0f / windowRect.width();
		float scaleH = bitmap.getHeight() * 1.0f / windowRect.height();
		int l, t, w, h;
		if(scaleW > scaleH){
			w = windowRect.width();
			h = (int)(bitmap.getHeight() / scaleW);
			l = 0;
			t = (windowRect.height() - h) / 2;
		} else {
			w = (int)(bitmap.getWidth() / scaleH);
			h = windowRect.height();
			l = (windowRect.width() - w) / 2;
			t = 0;
		}
		return new Rect(l, t, l + w, t + h);
	}
	
	public void hide(){
		if(!attachToWindowDialog)
			return;
		// Removes the window only if one was added; the remaining steps reset the viewer to its
		// loading state for the next show.
		if(getParent() != null)
			windowManager.removeView(this);
		bitmap = null;
		imageView.setImageBitmap(null);
		loadingView.setVisibility(View.VISIBLE);
		imageView.setVisibility(View.INVISIBLE);
	}
	
	public void showFromTargetView(View targetView){
		attachToWindowDialog = true;
		int w = targetView.getWidth();
		int h = targetView.getHeight();
		int[] location = new int[2];
		targetView.getLocationInWindow(location);
		Rect rect = new Rect();
		imageView.getWindowVisibleDisplayFrame(rect);
		int l = location[0];
		int t = location[1] - rect.top; // offset by the top of the visible frame (e.g. status bar)
		int r = l + w;
		int b = t + h;
		
		WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
		wlp.type = WindowManager.LayoutParams.TYPE_APPLICATION;     
	    wlp.gravity = Gravity.LEFT | Gravity.TOP;
	    wlp.width = WindowManager.LayoutParams.MATCH_PARENT; 
	    wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
	    
	    
	    // Adds the window only when the view is not already attached, so repeated calls while it
	    // is showing are ignored.
	    if(getParent() == null){
	    	if(bitmap != null){
	    		center();
	    	}
	    	windowManager.addView(this, wlp);
	    	// Scales from zero to full size about the target's centre over 200 ms, e.g. a 200 px
	    	// wide target at left 100 gives a pivot x of 200.
	    	ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.ABSOLUTE, (l + r) / 2, ScaleAnimation.ABSOLUTE, (t + b) / 2);
	    	animation.setDuration(200);
	    	containerView.startAnimation(animation);
	    }
	}
	
	/**
	 * Widens ImageView's protected setFrame to public so the outer view can position the image
	 * directly.
	 */
	protected class TImageView extends ImageView {
		public TImageView(Context context) {
			super(context);
		}
		
		@Override
		public boolean setFrame(int l, int t, int r, int b) {
			return super.setFrame(l, t, r, b);
		}
	}
}
