/*
 * Builds avatar bitmaps by drawing a short white text over the default app icon and caches them by
 * that text. One instance is made with the application context, and getFontBitmap checks the cache
 * before drawing. The static helpers copy a bitmap with rounded corners, scaling the radius from
 * view pixels to bitmap pixels, and can show any drawable resource that way.
 */
package com.quaviro.sled.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.ImageView;

import androidx.collection.LruCache;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.util.UnitConverter;

public class FontBitmap {
    protected Context context;
    protected LruCache<String, Bitmap> mMemoryCache;

    protected static FontBitmap instance;

    public static FontBitmap getInstance(){
        if(instance == null)
            instance = new FontBitmap(CMBaseApplication.Instance);
        return instance;
    }

    public FontBitmap(Context context){
        this.context = context;
        int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getMemoryClass();
        int cacheSize = memClass;
        // The LruCache's default sizeOf counts each entry as 1, so the limit is a number of
        // bitmaps. Example: a memory class of 256 keeps 256 texts.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize);
    }

    public Bitmap getFontBitmap(String font){
        Bitmap bm = mMemoryCache.get(font);
        if(bm == null){
            // Only the draw and put hold the lock. Two threads that miss together may both draw
            // the same text, and the later put replaces the earlier one.
            synchronized (this){
                bm = createFontBitmap(font);
                mMemoryCache.put(font, bm);
            }
        }
        return bm;
    }

    protected Bitmap createFontBitmap(String font){
        Drawable defaultDrawable = context.getResources().getDrawable(R.drawable.app_default_icon);
        Bitmap defaultBitmap = Bitmap.createBitmap(defaultDrawable.getIntrinsicWidth(), defaultDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas defaultCanvas = new Canvas(defaultBitmap);
        defaultDrawable.setBounds(0, 0, defaultDrawable.getIntrinsicWidth(), defaultDrawable.getIntrinsicHeight());
        defaultDrawable.draw(defaultCanvas);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(UnitConverter.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, 19));
        Rect rect = new Rect();
        paint.getTextBounds(font, 0, font.length(), rect);
        // Centres the text's bounds: x = (W - w) / 2 - left and y = (H - h) / 2 - top. Example: an
        // icon 120 wide with text bounds of width 40 and left 2 gives x = 38, so the ink spans 40
        // to 80.
        defaultCanvas.drawText(font, (defaultCanvas.getWidth() - rect.width()) / 2 - rect.left, (defaultCanvas.getHeight() - rect.height()) / 2 - rect.top, paint);
        return defaultBitmap;
    }

    /** Corner radius, in pixels of the view, of the avatars drawn for an ImageView (large enough to give a circle). */
    public static final int DEFAULT_CORNER_RADIUS = 500;

    public Bitmap getFontBitmap(ImageView view, String font){
        return roundCorners(getFontBitmap(font), view, DEFAULT_CORNER_RADIUS);
    }

    /**
     * A copy of bitmap with its corners rounded; radius is in pixels of the view that shows it (of the bitmap
     * while the view is not laid out), and is capped at half the shorter side.
     */
    public static Bitmap roundCorners(Bitmap bitmap, ImageView view, int radius){
        if(bitmap == null)
            return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float r = radius;
        if(view != null && view.getWidth() > 0)
            r = radius * (float) width / view.getWidth();
        r = Math.min(r, Math.min(width, height) / 2f);
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, width, height), r, r, paint);
        return output;
    }

    /** Shows the drawable resId in the view with rounded corners. */
    public static void setDefaultCornerBitmap(ImageView view, int resId){
        Drawable drawable = view.getContext().getResources().getDrawable(resId);
        // A drawable with no intrinsic size reports 0 or less and takes the view's size instead.
        // That size is at least 1 pixel so that createBitmap accepts it.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(view.getWidth(), 1);
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        view.setImageBitmap(roundCorners(bitmap, view, DEFAULT_CORNER_RADIUS));
    }
}
