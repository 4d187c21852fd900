package com.quaviro.sled.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

/**
 * Crops a picture to a square: the picture is moved and zoomed (one and two fingers) under a
 * square frame in the middle, and getClip() returns what the frame covers.
 */
public class PictureHandleFragment extends CMBaseFragment {

    protected ClipView clipView;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        clipView = new ClipView(getActivity());
        return clipView;
    }

    public void setBitmap(Bitmap bitmap) {
        clipView.setBitmap(bitmap);
    }

    /**
     * The part of the picture inside the frame, at the picture's own resolution; null when no
     * picture is set.
     */
    public Bitmap getClip() {
        return clipView.clip();
    }

    protected static class ClipView extends View {
        protected Bitmap bitmap;
        protected final Matrix matrix = new Matrix();
        protected final RectF frame = new RectF();
        protected final Paint shade = new Paint();
        protected final Paint border = new Paint();
        protected final ScaleGestureDetector scaleDetector;
        protected float lastX, lastY;

        public ClipView(Context context) {
            super(context);
            setBackgroundColor(Color.BLACK);
            shade.setColor(0x99000000);
            border.setColor(Color.WHITE);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                    keepFrameCovered();
                    invalidate();
                    return true;
                }
            });
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            fit();
            invalidate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            fit();
        }

        /** The frame is the largest centred square with a margin; the picture starts covering it. */
        protected void fit() {
            int w = getWidth(), h = getHeight();
            float side = Math.min(w, h) * 0.9f;
            frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
            matrix.reset();
            if (bitmap == null || side <= 0)
                return;
            float scale = Math.max(side / bitmap.getWidth(), side / bitmap.getHeight());
            matrix.postScale(scale, scale);
            matrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
        }

        /** Zooms up and shifts the picture so that no part of the frame is left empty. */
        protected void keepFrameCovered() {
            if (bitmap == null)
                return;
            RectF shown = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(shown);
            if (shown.width() < frame.width() || shown.height() < frame.height()) {
                float s = Math.max(frame.width() / shown.width(), frame.height() / shown.height());
                matrix.postScale(s, s, frame.centerX(), frame.centerY());
                shown.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                matrix.mapRect(shown);
            }
            float dx = 0, dy = 0;
            if (shown.left > frame.left) dx = frame.left - shown.left;
            else if (shown.right < frame.right) dx = frame.right - shown.right;
            if (shown.top > frame.top) dy = frame.top - shown.top;
            else if (shown.bottom < frame.bottom) dy = frame.bottom - shown.bottom;
            matrix.postTranslate(dx, dy);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            scaleDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                        matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                        keepFrameCovered();
                        invalidate();
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    lastX = event.getX(remaining);
                    lastY = event.getY(remaining);
                    break;
            }
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (bitmap != null)
                canvas.drawBitmap(bitmap, matrix, null);
            Path outside = new Path();
            outside.setFillType(Path.FillType.EVEN_ODD);
            outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            outside.addRect(frame, Path.Direction.CW);
            canvas.drawPath(outside, shade);
            canvas.drawRect(frame, border);
        }

        public Bitmap clip() {
            if (bitmap == null)
                return null;
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            RectF src = new RectF(frame);
            inverse.mapRect(src);
            int x = Math.max(0, Math.round(src.left));
            int y = Math.max(0, Math.round(src.top));
            int side = Math.round(Math.min(src.width(), src.height()));
            side = Math.max(1, Math.min(side, Math.min(bitmap.getWidth() - x, bitmap.getHeight() - y)));
            return Bitmap.createBitmap(bitmap, x, y, side, side);
        }
    }
}
