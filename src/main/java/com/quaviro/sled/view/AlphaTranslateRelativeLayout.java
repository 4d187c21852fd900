/*
 * Plays a reveal or conceal animation on a RelativeLayout by painting a snapshot of itself and
 * wiping a blurred, transparent rectangle across it. startAnimate snapshots the layout into two
 * bitmaps and hides its children. An Animation then slides the rectangle by the view's width or
 * height each frame, and onDraw erases that rectangle from the snapshot. When the animation ends,
 * the final visibility is set, and 100 ms later the rectangle is dropped and the hidden children
 * return.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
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
import com.quaviro.sled.util.UnitConverter;

/**
 * 透明渐变位移RelativeLayout
 * 以带模糊边缘的擦除矩形实现进入、退出效果
 */
public class AlphaTranslateRelativeLayout extends RelativeLayout
{	
	/**
	 * Side the erasing rectangle slides toward, so RIGHT reveals the content from left to right
	 * when showing.
	 */
	public enum Direction
	{
		LEFT,
		TOP,
		RIGHT,
		BOTTOM
	}
	
	protected Direction direction = Direction.RIGHT;
	
	public AlphaTranslateRelativeLayout(Context context)
	{
		super(context);
		initialize();
	}
	
	public AlphaTranslateRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize();
	}
	
	public AlphaTranslateRelativeLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initialize();
	}
	
	/**
	 * rawBitmap holds the untouched snapshot; bitmap, drawn through canvas, is the working copy
	 * that each frame restores from rawBitmap and then cuts the rectangle out of.
	 */
	protected Bitmap rawBitmap;
	protected Canvas canvas;
	protected Bitmap bitmap;
	protected Paint paint;
	protected RectF rawRectf;
	protected RectF rectf;
	protected final static float margin = 20;
	/**
	 * Filled by beforeAnimate and emptied by afterAnimate through setAllViewWillNotDraw.
	 */
	protected List<View> hiddenViews = new ArrayList<View>();
	protected void initialize()
	{
		// ViewGroups skip onDraw by default; clearing this flag lets onDraw paint the animated
		// snapshot.
		setWillNotDraw(false);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_OUT with a fully transparent colour zeroes the pixels the rectangle covers, so
        // drawing it clears that part of the snapshot; the blur of radius 15 softens the wipe's
        // edge.
        paint.setXfermode(new PorterDuffXfermode(Mode.SRC_OUT));
        paint.setColor(Color.TRANSPARENT);
        paint.setMaskFilter(new BlurMaskFilter(15, Blur.NORMAL));
	}
	
	public void setDirection(Direction value)
	{
		direction = value;
	}
	
	protected void beforeAnimate()
	{
		int width = getWidth();
		int height = getHeight();
		if(width <= 0 || height <= 0)
		{
			width = getMeasuredWidth();
			height = getMeasuredHeight();
		}
		
		// Falls back to the measured size and then to 100 by 42 dip when the view has not been
		// laid out, since createBitmap rejects zero sizes.
		if(width <= 0 || height <= 0)
		{
			width = UnitConverter.dip2px(getContext(), 100);
			height = UnitConverter.dip2px(getContext(), 42);
		}
		
		rawBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas cv = new Canvas(rawBitmap);
		// Both snapshots are drawn while the children are still visible, so they include the
		// children's current appearance.
		draw(cv);
		
		bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		draw(canvas);
		
		// Children are then hidden so the real views do not draw over the snapshot while it is
		// being wiped.
		int len = getChildCount();
		for(int i=0; i<len; i++)
			setAllViewWillNotDraw(getChildAt(i), true);
	}
	
	/**
	 * Despite the name, this toggles visibility recursively over the whole subtree rather than
	 * calling setWillNotDraw, hiding only visible views and restoring only those it hid.
	 */
	protected void setAllViewWillNotDraw(View view, boolean willNotDraw)
	{
		if(willNotDraw)
		{
			if(view.getVisibility() == View.VISIBLE)
			{
				view.setVisibility(View.INVISIBLE);
				hiddenViews.add(view);
			}
		}
		else if(hiddenViews.remove(view))
			view.setVisibility(View.VISIBLE);
		if(view instanceof ViewGroup)
		{
			ViewGroup viewGroup = (ViewGroup)view;
			int len = viewGroup.getChildCount();
			for(int i=0; i<len; i++)
				setAllViewWillNotDraw(viewGroup.getChildAt(i), willNotDraw);
		}
	}
	
	protected void afterAnimate()
	{
		int len = getChildCount();
		for(int i=0; i<len; i++)
			setAllViewWillNotDraw(getChildAt(i), false);
	}

	protected void startAnimate(final boolean inversion, long durationMillis)
	{
		beforeAnimate();
		switch(direction)
		{
		// The margin of 20 extends the rectangle past every edge except the leading one, so the
		// blurred border never reaches into the view. For RIGHT at width 300 it starts as left 0
		// and right 320.
		case LEFT:rawRectf = new RectF(-margin, -margin, getWidth(), getHeight()+margin);break;
		case RIGHT:rawRectf = new RectF(0, -margin, getWidth()+margin, getHeight()+margin);break;
		case TOP:rawRectf = new RectF(-margin, -margin, getWidth()+margin, getHeight());break;
		case BOTTOM:rawRectf = new RectF(-margin, 0, getWidth()+margin, getHeight()+margin);break;
		}
		// rectf is the moving copy; rawRectf keeps the start position that each frame offsets
		// from.
		rectf = new RectF(rawRectf.left, rawRectf.top, rawRectf.right, rawRectf.bottom);
		Animation animation = new Animation()
		{
			@Override
			protected void applyTransformation(
					float interpolatedTime, Transformation t) 
			{
				// rectf becomes null once the end runnable runs, so a late frame does nothing.
				if(rectf == null)
					return;
				// Showing moves the rectangle from covering the view to one full size past it, and
				// hiding runs the same path backwards. For RIGHT at width 300 and time 0.5, s is
				// 150 and the rectangle spans 150 to 470, leaving the left half visible.
				float s;
				switch(direction)
				{
				case LEFT:
					if(!inversion)
					{
						s = -getWidth() * interpolatedTime;
						rectf.left = rawRectf.left + s;
						rectf.right = rawRectf.right + s;
					}
					else
					{
						s = -getWidth() * (1-interpolatedTime);
						rectf.left = rawRectf.left + s;
						rectf.right = rawRectf.right + s;
					}
					break;
				case RIGHT:
					if(!inversion)
					{
						s = getWidth() * interpolatedTime;
						rectf.left = rawRectf.left + s;
						rectf.right = rawRectf.right + s;
					}
					else
					{
						s = getWidth() * (1-interpolatedTime);
						rectf.left = rawRectf.left + s;
						rectf.right = rawRectf.right + s;
					}
					break;
				case TOP:
					if(!inversion)
					{
						s = -getHeight() * interpolatedTime;
						rectf.top = rawRectf.top + s;
						rectf.bottom = rawRectf.bottom + s;
					}
					else
					{
						s = -getHeight() * (1-interpolatedTime);
						rectf.top = rawRectf.top + s;
						rectf.bottom = rawRectf.bottom + s;
					}
					break;
				case BOTTOM:
					if(!inversion)
					{
						s = getHeight() * interpolatedTime;
						rectf.top = rawRectf.top + s;
						rectf.bottom = rawRectf.bottom + s;
					}
					else
					{
						s = getHeight() * (1-interpolatedTime);
						rectf.top = rawRectf.top + s;
						rectf.bottom = rawRectf.bottom + s;
					}
					break;
				}
				
				postInvalidate();
			}
		};
		
		animation.setAnimationListener(new EmptyAnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation)
			{
				if(!inversion)
					setVisibility(View.VISIBLE);
				else
					setVisibility(View.INVISIBLE);
				
				// The delay keeps the final frame on screen briefly before the children are
				// restored and normal drawing resumes.
				postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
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
	
	protected void show(long durationMillis)
	{
		startAnimate(false, durationMillis);
	}
	
	protected void hide(long durationMillis)
	{
		startAnimate(true, durationMillis);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		// With no animation running, the layout draws normally.
		if(rectf == null)
			super.onDraw(canvas);
		else
		{
			// Repainting the untouched snapshot first restores what the previous frame cut out;
			// then the current rectangle is cut and the result is drawn to the screen.
			this.canvas.drawBitmap(rawBitmap, 0, 0, null);
			this.canvas.drawRect(rectf, paint);
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
	}
}
