/*
 * Draws a rounded on/off switch. An inner layout holds the switch image with the "on" text at its
 * left edge and the "off" text aligned to the image's right edge. Toggling scrolls that inner
 * layout horizontally by slideLength with a Scroller, and the layout's computeScroll keeps
 * applying the scroller's position until the scroll ends. The outer view clips its drawing to a
 * rounded rectangle and strokes a grey border on top of the children. Clicks toggle the state and
 * then notify the registered listener.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.quaviro.sled.reflect.ClassesMatcher;
import com.quaviro.sled.reflect.Reflector;
import com.quaviro.sled.settings.R;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;

import java.lang.reflect.Method;

public class SettingSwitchView extends RelativeLayout {
	public interface OnCheckedChangedListener{
		public void onChanged(View sender, boolean isChecked);
	}
	
	protected View contentView;
	protected View borderView;
	/**
	 * Starts checked, with the scroll offset at 0, which shows the "on" side.
	 */
	protected boolean isChecked = true;
	protected Path borderPath;
	protected Paint borderPaint;
	protected int borderColor = 0xffbfbfbf;
	/**
	 * Static, so it is shared by every instance and recomputed each time an instance initializes.
	 * It is 32 dp converted to pixels, for example 64 px at density 2.
	 */
	protected static int slideLength;
	protected Path clipPath;
	protected Scroller scroller;
	protected OnCheckedChangedListener onCheckedChangedListener;

	public SettingSwitchView(Context context) {
		super(context);
		initialize();
	}

	public SettingSwitchView(Context context, AttributeSet attrs) {
			super(context, attrs);
			initialize();
	}

	public SettingSwitchView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initialize();
	}
	
	protected void initialize(){
		setClickable(true);
		setWillNotDraw(false);
		setBackgroundColor(0);
		// Software layer is needed for canvas.clipPath; only applied when the platform has setLayerType
		try {
			Method setLayerType = Reflector.Cache.getMethod(View.class, "setLayerType", 
					new ClassesMatcher(new Class<?>[]{int.class, Paint.class}));
			if (setLayerType != null) {
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		slideLength = (int) UnitConverter.applyDimension(getContext(), 
				TypedValue.COMPLEX_UNIT_DIP, 32);
		scroller = new Scroller(getContext());
		
		// computeScroll runs inside this inner layout, so scrollTo moves only the switch content
		// and not the outer view that holds the clip and the border.
		RelativeLayout layout = new RelativeLayout(getContext()){
			@Override
			public void computeScroll() {
				if (scroller.computeScrollOffset()) {
                    scrollTo(scroller.getCurrX(), scroller.getCurrY());                        
                    postInvalidate();  
			    }  
			}
		};
		int margin = (int) UnitConverter.applyDimension(getContext(), 
				TypedValue.COMPLEX_UNIT_DIP, 10);
		ImageView imageView = new ImageView(getContext());
		// The fixed id lets the "off" label align its right edge to the image inside this
		// RelativeLayout.
		int id = 99;
		imageView.setId(id);
		imageView.setImageResource(R.drawable.switch_view2);
		layout.addView(imageView);
		
		TextView textView = new TextView(getContext());
		textView.setTextColor(0xffffffff);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		textView.setText(UITools.getLocaleTextResource(R.string.on));
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		lp.leftMargin = margin;
		layout.addView(textView, lp);
		
		textView = new TextView(getContext());
		textView.setTextColor(0xffffffff);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		textView.setText(UITools.getLocaleTextResource(R.string.off));
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		lp.addRule(RelativeLayout.ALIGN_RIGHT, id);
		lp.rightMargin = margin;
		layout.addView(textView, lp);
		contentView = layout;
		
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(layout, lp);
		
		borderPaint = new Paint();
		borderPaint.setStrokeWidth(2);
		borderPaint.setColor(borderColor);
		borderPaint.setStyle(Paint.Style.STROKE);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The clip is 67.33 dp wide and as tall as the view, with corners of 6 px. The same path
		// is reused for the border stroke.
		int contentSize =(int) UnitConverter.applyDimension(getContext(), 
				TypedValue.COMPLEX_UNIT_DIP, 67.33f);
		clipPath = new Path();
		RectF rect = new RectF(0, 0, contentSize, getHeight());
		clipPath.addRoundRect(rect, 6, 6, Path.Direction.CW);
		borderPath = clipPath;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Clipping can throw on some hardware-accelerated canvases. In that case a warning is
		// logged and the view draws without a clip.
		try{
			canvas.clipPath(clipPath);
		}catch (Exception e) {
			LogPrint.warning(getClass().getName(), "GLES20Canvas.UnsupportedOperationException");
		}
		super.onDraw(canvas);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The border is drawn after the children so it stays on top of the sliding content.
		super.dispatchDraw(canvas);
		canvas.drawPath(borderPath, borderPaint);
	}
	
	@Override
	public boolean performClick() {
		// The state is toggled with animation before the listener runs, so the listener receives
		// the new value. super.performClick then calls any OnClickListener.
		setChecked(!isChecked, true);
		if (onCheckedChangedListener != null) {
			onCheckedChangedListener.onChanged(this, isChecked);
		}
		contentView.invalidate();
		return super.performClick();
	}
	
	public void setChecked(boolean isChecked){
		setChecked(isChecked, false);
	}
	
	public void setChecked(boolean isChecked,boolean isAnimation){
		// Setting the current state again does nothing and starts no scroll.
		if(this.isChecked == isChecked)
			return;
		this.isChecked = isChecked;
		if (isChecked) {
			// Checked scrolls back to x = 0. Unchecked scrolls to x = slideLength: from 0 with
			// slideLength 64, dx is 64 over 200 ms. Without animation the duration is 0, and the
			// scroll jumps on the next computeScroll.
			scroller.startScroll(contentView.getScrollX(), 0, 0 - contentView.getScrollX(), 0, isAnimation ? 200 : 0);
		} else {
			scroller.startScroll(contentView.getScrollX(), 0, slideLength- contentView.getScrollX(), 0, isAnimation ? 200 : 0);
		}
		contentView.invalidate();
	}
	
	public boolean isChecked(){
		return isChecked;
	}
	
	public void setOnCheckedChangedListener(OnCheckedChangedListener listener){
		this.onCheckedChangedListener = listener;
	}
    /**
     * The listener is called once, right away, with the current state. It is not stored, so later
     * toggles do not reach it.
     */
    public void setCilckListener(OnCheckedChangedListener mCilcklistener){
        if (mCilcklistener != null) {
            mCilcklistener.onChanged(this, isChecked);
            contentView.invalidate();
       }
    }
    /**
     * Turns off clicks when false, so the user can no longer toggle the switch; setChecked still
     * works.
     */
    public void setOnCilck(boolean result){
        setClickable(result);
    }
}
