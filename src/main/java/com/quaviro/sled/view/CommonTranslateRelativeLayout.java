/*
 * Reveals or hides the layout by sliding a soft-edged transparent rectangle across a snapshot of
 * it. beforeAnimate draws the layout into two bitmaps and then makes its visible descendants
 * invisible. Each animation frame shifts rectf away from rawRectf, and onDraw refills the working
 * bitmap from the snapshot, clears rectf out of it and draws the result. When the animation ends,
 * the layout's own visibility is set. After 100 ms, rectf is cleared and the hidden descendants
 * are restored, which brings back normal drawing.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import com.quaviro.sled.empty.listener.EmptyAnimationListener;

public class CommonTranslateRelativeLayout extends RelativeLayout {
	/**
	 * This is the distance in pixels that the cleared rectangle reaches past the view's edges.
	 */
	protected static final float margin = 20f;
	public enum Direction{
		LEFT, TOP, RIGHT, BOTTOM;
	}
	
	protected Paint paint;
	protected RectF rectf;
	protected RectF rawRectf;
	protected Direction direction = Direction.RIGHT;
	protected Bitmap bitmap;
	protected Canvas canvas;
	protected Bitmap rawBitmap;
	/**
	 * Records which views the animation made invisible, so afterAnimate shows only those again.
	 */
	protected List<View> hiddenViews = new ArrayList<View>();
	
	public CommonTranslateRelativeLayout(Context context) {
		super(context);
		initialize();
	}
	
	public CommonTranslateRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	public CommonTranslateRelativeLayout(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	protected void initialize(){
		// A ViewGroup skips onDraw by default, so this is needed for the custom drawing to run.
		setWillNotDraw(false);
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// SRC_OUT with a fully transparent colour clears whatever the rectangle covers. The
		// 15-pixel blur mask softens the edge of the cleared area.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
		paint.setColor(0x00000000);
		paint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
	}
	
	public void setDirection(Direction value) {
		direction = value;
	}
	
	protected void beforeAnimate(){
		// rawBitmap stays an untouched snapshot, while bitmap is the working copy that gets
		// erased. Both are drawn while the children are still visible.
		rawBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas rawCanvas = new Canvas(rawBitmap);
		draw(rawCanvas);
		bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		draw(canvas);
		int len = getChildCount();
		for (int i = 0; i < len; ++i) 
			setAllViewWillNotDraw(getChildAt(i), true);
	}
	
	protected void setAllViewWillNotDraw(View view, boolean willNotDraw){
		// Only visible views are hidden, and only those are shown again afterwards.
		if(willNotDraw){
			if(view.getVisibility() == View.VISIBLE){
				view.setVisibility(View.INVISIBLE);
				hiddenViews.add(view);
			}
		}
		else if(hiddenViews.remove(view))
			view.setVisibility(View.VISIBLE);
		if(view instanceof ViewGroup){
			ViewGroup viewGroup = (ViewGroup)view;
			int len = viewGroup.getChildCount();
			for (int i = 0; i < len; ++i) 
				setAllViewWillNotDraw(viewGroup.getChildAt(i), willNotDraw);
		}
	}
	
	protected void afterAnimate(){
		int len = getChildCount();
		for (int i = 0; i < len; ++i) 
			setAllViewWillNotDraw(getChildAt(i), false);
	}
	
	/**
	 * inversion false plays the reveal; true plays the hide.
	 */
	protected void startAnimate(final boolean inversion, long durationMillis){
		beforeAnimate();
		switch (direction) {
		case LEFT:
			// The rectangle extends margin (20) beyond the edges so the blurred border stays
			// off-screen on those sides. For a width of 300 with RIGHT, left=0 and right=320.
			rawRectf = new RectF(-margin, -margin, getWidth(), getHeight() + margin);
			break;
		case RIGHT:
			rawRectf = new RectF(0, -margin, getWidth() + margin, getHeight() + margin);
			break;
		case TOP:
			rawRectf = new RectF(-margin, -margin, getWidth() + margin, getHeight());
			break;
		case BOTTOM:
			rawRectf = new RectF(-margin, 0, getWidth() + margin, getHeight() + margin);
			break;
		}
		// rectf is a copy, so rawRectf stays as the fixed starting point for each frame's offset.
		rectf = new RectF(rawRectf.left, rawRectf.top, rawRectf.right, rawRectf.bottom);
		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// After cleanup sets rectf to null, any late frame neither moves nor redraws the
				// rectangle.
				if(rectf == null) return;
				float offset;
				switch (direction) {
				case LEFT:
					if(inversion) offset = (1 - interpolatedTime) * -getWidth();
					else offset = - getWidth() * interpolatedTime;
					rectf.left = rawRectf.left + offset;
					rectf.right = rawRectf.right + offset;
					break;

				case RIGHT:
					// Worked example for a reveal with width 300: at t=0 the offset is 0 and the
					// rectangle spans 0 to 320, so the whole view is cleared. At t=1 it spans 300
					// to 620, so nothing is cleared. A hide runs the same path in reverse.
					if(inversion) offset = (1 - interpolatedTime) * getWidth();
					else offset = getWidth() * interpolatedTime;
					rectf.left = rawRectf.left + offset;
					rectf.right = rawRectf.right + offset;
					break;
				case TOP:
					if(inversion) offset = (1 - interpolatedTime) * -getHeight();
					else offset = - getHeight() * interpolatedTime;
					rectf.top = rawRectf.top + offset;
					rectf.bottom = rawRectf.bottom + offset;
					break;
					
				case BOTTOM:
					if(inversion) offset = (1 - interpolatedTime) * getHeight();
					else offset =  getHeight() * interpolatedTime;
					rectf.top = rawRectf.top + offset;
					rectf.bottom = rawRectf.bottom + offset;
					break;
				}
				postInvalidate();
			}
		};
		animation.setAnimationListener(new EmptyAnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				// The final visibility matches the animation: VISIBLE after a reveal, INVISIBLE
				// after a hide.
				if(!inversion) 	setVisibility(View.VISIBLE);
				else setVisibility(View.INVISIBLE);
				// Until this delayed task runs, onDraw keeps drawing the snapshot. The task then
				// switches back to normal drawing and restores the children.
				postDelayed(new Runnable() {
					
					@Override
					public void run() {
						rectf = null;
						afterAnimate();
						postInvalidate();
					}
				}, 100);
			}
		});
		animation.setDuration(durationMillis);
		startAnimation(animation);
	}
	
	protected void show(long durationMillis){
		startAnimate(false, durationMillis);
	}
	
	protected void hide(long durationMillis){
		startAnimate(true, durationMillis);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The canvas parameter is the view's own, while this.canvas draws into the working bitmap.
		// Redrawing rawBitmap first fills back in the area cleared on the previous frame.
		if(rectf == null)
			super.onDraw(canvas);
		else {
			this.canvas.drawBitmap(rawBitmap, 0, 0, null);
			this.canvas.drawRect(rectf, paint);
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
	}
}
