/*
 * A vertical LinearLayout whose children carry extended layout params, read from PageView XML
 * attributes, and which forwards an animation ratio to one descendant. onAnim looks up the view
 * with id acv_guide_view and passes the ratio on if that view implements IAnimRatio. The
 * overridden generateLayoutParams and checkLayoutParams make sure every child ends up with this
 * class's LayoutParams.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quaviro.sled.authentication.R;

/**
 * 自定义动画，子视图通过布局属性声明动画
 *  anim_alpha
	透明度动画，true为需要，false为不需要，默认为false
	anim_scaleX
	x方向缩放动画，true为需要，false为不需要，默认为false
	anim_scaleY
	y方向缩放动画，true为需要，false为不需要，默认为false
	anim_translation
	平移动画，默认为-1
	anim_threshold
	默认为0
 *
 */
public class PageView extends LinearLayout {
	
	public PageView(Context context, AttributeSet attrs) {
		super(context, attrs);		
		setOrientation(VERTICAL);
	}
	
	public void onAnim(float ratio){
		View view = this.findViewById(R.id.acv_guide_view);
		if(view instanceof IAnimRatio){
			((IAnimRatio)view).onAnimRatio(ratio);
		}
	}
	
	@Override
	protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p) {
		// Params of any other class fail this check, so the layout replaces them through
		// generateLayoutParams(p).
		return p instanceof LayoutParams;
	}
	
	@Override
	protected android.widget.LinearLayout.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	public android.widget.LinearLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}
	
	@Override
	protected android.widget.LinearLayout.LayoutParams generateLayoutParams(android.view.ViewGroup.LayoutParams p) {
		// Only width and height are carried over from foreign params; margins, gravity and weight
		// are not copied.
		return new LayoutParams(p.width, p.height);
	}
	
    public static class LayoutParams extends LinearLayout.LayoutParams {
    	public boolean mAlpha;
    	public boolean mScaleX;
    	public boolean mScaleY;
    	private int mTranslation;
    	private float mThreshold;
    	
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs,     
                    R.styleable.PageView);
            try {
	            mAlpha = a.getBoolean(R.styleable.PageView_anim_alpha, false);
	            mScaleX = a.getBoolean(R.styleable.PageView_anim_scaleX, false);
	            mScaleY = a.getBoolean(R.styleable.PageView_anim_scaleY, false);
	            mTranslation = a.getInt(R.styleable.PageView_anim_translation, -1);
	            mThreshold = a.getFloat(R.styleable.PageView_anim_threshold, 0.0f);
            } finally {
            	// The TypedArray is recycled in finally, so it is released even if reading an
            	// attribute throws.
            	a.recycle();
            }
        }
        
        public LayoutParams(int w, int h) {
        	super(w, h);
        }
	}
}
