/*
 * Draws a microphone level meter of 0 to 10 white bars stacked from the bottom, each bar wider
 * than the one below it. setWave turns a level into a bar count and invalidates the view. onDraw
 * then recomputes sizes from the measured dimensions.
 */
package com.quaviro.sled.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

@SuppressLint("DrawAllocation")
public class ChatMicWave extends View {
	private int num = 0;
	//最高分贝
	private static final float MAX_WAVE = 2.3f;
	private int height;

	private int WHITE_STRIPE_HEIGHT = 0;
	private int ITEM_HEIGHT = 0;
	private int ITEM_WIDTH = 0;

	public ChatMicWave(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		height = getMeasuredHeight();
		//item的高度等于view高度的10分之一
		ITEM_HEIGHT = height/10;
		// item的宽度等于view宽度的4分之一
		ITEM_WIDTH = getMeasuredWidth()/4;
		// item增加距离
		int itemIncres = ITEM_WIDTH/5;
		//分割条的高度
		WHITE_STRIPE_HEIGHT = (int) (ITEM_HEIGHT*0.6F); 

		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		for(int i = 0 ; i < num; i ++){
			// Bar i sits in slot i counted from the bottom, and fills 60% of the slot height. For
			// a 40x100 view, bar 0 spans y 90 to 96 and is 10 wide; bar 1 starts at y 80 and is 12
			// wide.
			canvas.drawRect(new Rect(0, height-ITEM_HEIGHT*(i+1),ITEM_WIDTH+itemIncres*i,height-ITEM_HEIGHT*(i+1)+WHITE_STRIPE_HEIGHT), paint);
		}

	}

	/**
	 * The level is scaled so that MAX_WAVE fills all ten bars. Wave 0.5 gives (int) 2.17 = 2 bars,
	 * 3.0 gives 13, clamped to 10, and negative input gives 0.
	 */
	public void setWave(float wave) {
		num = (int)(10*wave/MAX_WAVE);
		if(num > 10){
			num = 10;
		}
		if(num < 0){
			num = 0;
		}
		invalidate();
	}
}
