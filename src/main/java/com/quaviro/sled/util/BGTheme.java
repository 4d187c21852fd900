/*
 * Base for background themes that tint images and set view colors. A subclass supplies init, which
 * change calls after recording the theme version; until then version stays -1. Every image and
 * drawable helper tints through drawColorForBitmap, which repaints an image's shape in one color.
 * setColor publishes the common background color to ATCompileUtil.ATColor.
 */
package com.quaviro.sled.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.quaviro.sled.atcompile.ATCompileUtil;

public abstract class BGTheme {

	private Context context;
	
	private int version = -1; //无主题
	
	public BGTheme(Context context) {
		this.context = context;
	}
	
	public int getVersion() {
		return version;
	}
	
	public void setColor(int bgCcolor) {
		// VERSION is bumped only on a real change, so code comparing versions refreshes once per
		// new color.
		if (ATCompileUtil.ATColor.COMMON_BG != bgCcolor) {
			ATCompileUtil.ATColor.COMMON_BG = bgCcolor;
			ATCompileUtil.ATColor.VERSION ++;
		}
	}
	
	
	public void setImageResource(ImageView imageView, int resId, int color) {
		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), resId);
		
		imageView.setImageBitmap(drawColorForBitmap(bm, color));
	}
	
	public void setImageBitmap(ImageView imageView, Bitmap bitmap, int color) {
		imageView.setImageBitmap(drawColorForBitmap(bitmap, color));
	}
	
	public void setImageBitmap(ImageView imageView, Drawable drawable, int color) {
		Bitmap bm = GraphicsHelper.drawableToBitmap(drawable);
		imageView.setImageBitmap(drawColorForBitmap(bm, color));
	}
	
	public void setBackgroundColor(View view, int color) {
		view.setBackgroundColor(color);
	}
	
	@SuppressWarnings("deprecation")
	public void setBackgroundDrawable(View view, Drawable drawable, int color) {
		Bitmap bm = GraphicsHelper.drawableToBitmap(drawable);
		view.setBackgroundDrawable(new BitmapDrawable(drawColorForBitmap(bm, color)));
	}
	
	@SuppressWarnings("deprecation")
	public void setBackgroundDrawable(View view, int resId, int color) {
		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), resId);
		view.setBackgroundDrawable(new BitmapDrawable(drawColorForBitmap(bm, color)));
	}
	
	/**
	 * Draws only the source's alpha mask, with the paint color, onto a blank bitmap of the same
	 * size and density. A pixel with alpha 128 drawn with opaque red comes out red at alpha 128,
	 * and transparent pixels stay transparent, so the original colors are lost.
	 */
	public static Bitmap drawColorForBitmap(Bitmap bm, int color) {					
		Bitmap newBm = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
		newBm.setDensity(bm.getDensity());
		Canvas mCanvas = new Canvas(newBm);
		Paint mPaint = new Paint();
		mPaint.setColor(color);
		
		Bitmap alphaBitmap = bm.extractAlpha();
		mCanvas.drawBitmap(alphaBitmap, 0, 0, mPaint);
		return newBm;
	}

	public void change(int version) {
		// The version is stored first so init can read the new value.
		this.version = version;
		init();
	}
	
	protected abstract void init();
}
