/*
 * Displays a bitmap as a drawable with rounded corners. Images taller than wide are first padded
 * to a square: the side bands are filled with the top corner pixels' colors, and diagonal lines
 * carry the edge colors down. The drawable shrinks the image to fit its bounds, never enlarging
 * it, centers it, and draws a rounded rectangle through a bitmap shader.
 */
package com.nostra13.universalimageloader.extension;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * 显示圆角的图片，当图片高度大于宽度时先将图片居中补成正方形，两侧用边缘颜色填充
 */
public class UserPhotoAutoFillBitmapDisplayer implements BitmapDisplayer {
	
	protected final int cornerRadius;
	protected final int margin;
	
	/**
	 * @param cornerRadiusPixels
	 *        Rounded corner radius (in pixels)
	 */
	public UserPhotoAutoFillBitmapDisplayer(int cornerRadiusPixels) {
		this(cornerRadiusPixels, 0);
	}

	/**
	 * @param cornerRadiusPixels
	 *        Rounded corner radius (in pixels)
	 * @param marginPixels
	 *        Image margin (in pixels)
	 */
	public UserPhotoAutoFillBitmapDisplayer(int cornerRadiusPixels, int marginPixels) {
		this.cornerRadius = cornerRadiusPixels;
		this.margin = marginPixels;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		// Only image views are accepted; any other target throws.
		if (!(imageAware instanceof ImageViewAware)) {
			throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
		}

		imageAware.setImageDrawable(new RoundedDrawable(bitmap, cornerRadius, margin));
	}

	public static class RoundedDrawable extends Drawable {

		protected final float cornerRadius;
		protected final int margin;

		protected final RectF mRect = new RectF(),
				mBitmapRect;
		protected final BitmapShader bitmapShader;
		protected final Paint paint;

		public RoundedDrawable(Bitmap bitmap, int cornerRadius, int margin) {

			this.cornerRadius = cornerRadius;
			this.margin = margin;
			
			// pad tall images to a square, filling the sides with the edge colors
			if(bitmap.getHeight() > bitmap.getWidth()){
				// The square's side is the image height, and the image is centered horizontally.
				Bitmap squareBitmap = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getHeight(), bitmap.getConfig());
				Canvas canvas = new Canvas(squareBitmap);
				// Example: for a 100x200 image, the square is 200, x is 50 and x2 is 150.
				int x = (squareBitmap.getWidth() - bitmap.getWidth()) / 2;
				int x2 = x + bitmap.getWidth();
				Rect rect = new Rect(x, 0, x2, bitmap.getHeight());
				canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, null);
				
				// The left band takes the top-left pixel's color and the right band the top-right
				// pixel's color.
				int color = bitmap.getPixel(0, 0);
				Paint myPaint = new Paint();
				myPaint.setColor(color);
				canvas.drawRect(0, 0, x, squareBitmap.getHeight(), myPaint);
				color = bitmap.getPixel(bitmap.getWidth() - 1, 0);
				myPaint.setColor(color);
				canvas.drawRect(x2, 0, squareBitmap.getWidth(), squareBitmap.getHeight(), myPaint);
				
				// tan 45° is about 1, so each line slopes at 45 degrees.
				double k = Math.tan(Math.toRadians(45));
				int h = squareBitmap.getHeight();
				int L = h;
				// For each row from h-1 down to 1, lines run from the image edges down and outward
				// to the bottom, colored by the pixel just inside each edge. With h = 200, row 150
				// gives lo = 50, so the right line runs from (x2,150) to (x2+50,200). Row 0 is
				// skipped.
				for(int i = L - 1; i > 0 ;i--) {
					float lo = (float) (k * (L - i));
					int y = i;
					int c = squareBitmap.getPixel(x2 - 1, y);
					myPaint.setColor(c);
					canvas.drawLine(x2, y, x2 + lo, L, myPaint);
					c = squareBitmap.getPixel(x + 1, y);
					myPaint.setColor(c);
					canvas.drawLine(x, y, x - lo, L, myPaint);
				}
				
				bitmap = squareBitmap;
			}

			// CLAMP repeats edge pixels wherever the shape extends past the bitmap.
			bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

			// The margin is trimmed from the source area of the bitmap.
			mBitmapRect = new RectF(margin, margin, bitmap.getWidth() - margin, bitmap.getHeight() - margin);

			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setShader(bitmapShader);
		}

		@Override
		protected void onBoundsChange(Rect bounds) {
			super.onBoundsChange(bounds);
			float scaleX = 1;
			float scaleY = 1;
			// Scale factors above 1 only arise when the image exceeds the bounds, so smaller
			// images keep their size. Example: a 400x400 image in 200x100 bounds gives scaleX 2
			// and scaleY 4. The larger factor, 4, gives 100x100 at left 50, top 0.
			if(mBitmapRect.width() > bounds.width()) {
				scaleX = 1.f * mBitmapRect.width() / bounds.width();
			}
			
			if(mBitmapRect.height() > bounds.height()) {
				scaleY = 1.f * mBitmapRect.height() / bounds.height();
			}
			
			float scale = Math.max(scaleX, scaleY);
			float w = mBitmapRect.width();
			float h = mBitmapRect.height();
			if(scale > 1) {
				w = w / scale;
				h = h / scale;
			}
			float left = (bounds.width() - w) / 2;
			float top = (bounds.height() - h) / 2;
			
			mRect.set(left,top,left+w,top+h);
			
			Matrix mShaderMatrix = new Matrix();
			
			// Maps the bitmap area onto the centered rectangle through the shader.
			mShaderMatrix.setRectToRect(mBitmapRect, mRect, Matrix.ScaleToFit.FILL);
			bitmapShader.setLocalMatrix(mShaderMatrix);
			// Resets the drawn shape to the full bounds minus the margin, after the shader is set.
			// Area around the scaled image shows clamped edge pixels.
			mRect.set(margin, margin, bounds.width() - margin, bounds.height() - margin);
		}

		@Override
		public void draw(Canvas canvas) {
			canvas.drawRoundRect(mRect, cornerRadius, cornerRadius, paint);
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paint.setColorFilter(cf);
		}

		@Override
		public int getOpacity() {
			// Rounded corners leave transparent pixels, so the result is never opaque.
			return PixelFormat.TRANSLUCENT;
		}
	}
}
