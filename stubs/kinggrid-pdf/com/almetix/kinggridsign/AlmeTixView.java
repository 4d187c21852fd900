// Stand-in for the KingGrid handwriting signature view (AlmeTixView). The vendor's view writes only once its
// authorization (setAuthorization: app id, serial and user checked by the vendor's licence service) is granted; that
// service can't be had, so the authorization is always refused and the view takes no strokes. Undo, redo, clear,
// pen settings and export work on the strokes it holds.
package com.almetix.kinggridsign;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AlmeTixView extends View {
    private static final String TAG = "AlmeTixView";
    protected final List<List<PointF>> mStrokes = new ArrayList<>();
    protected final List<List<PointF>> mUndone = new ArrayList<>();
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float mPenSize = 10;
    protected int mPenColor = 0xff000000, mPenType;
    protected boolean mAuthorized, mErasure;

    public AlmeTixView(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public AlmeTixView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Asks the vendor's licence service for the right to write: refused (the service can't be had). */
    public void setAuthorization(Activity activity, Context context, String appId, String serial, String key, String user) {
        mAuthorized = false;
        Log.w(TAG, "authorization refused for " + appId + ": the signature licence service is not available");
    }

    public void setPenColor(int color) {
        mPenColor = color;
    }

    public int getPenColor() {
        return mPenColor;
    }

    public void setPenSize(float size) {
        mPenSize = size;
    }

    public void setPenType(int type) {
        mPenType = type;
    }

    public int getPenType() {
        return mPenType;
    }

    /** In erasure mode a touch removes the strokes it meets. */
    public void setErasureMode(boolean erasure) {
        mErasure = erasure;
    }

    public boolean isEmpty() {
        return mStrokes.isEmpty();
    }

    public void undo() {
        if (!mStrokes.isEmpty())
            mUndone.add(mStrokes.remove(mStrokes.size() - 1));
        invalidate();
    }

    public void redo() {
        if (!mUndone.isEmpty())
            mStrokes.add(mUndone.remove(mUndone.size() - 1));
        invalidate();
    }

    public void clear() {
        mStrokes.clear();
        mUndone.clear();
        invalidate();
    }

    /** The box around the strokes times the scale; empty when there are none. */
    public RectF getAdjustiveCoordinatesRect(float scale) {
        RectF r = null;
        for (List<PointF> stroke : mStrokes)
            for (PointF p : stroke) {
                if (r == null)
                    r = new RectF(p.x, p.y, p.x, p.y);
                else
                    r.union(p.x, p.y);
            }
        if (r == null)
            return new RectF();
        r.inset(-mPenSize, -mPenSize);
        return new RectF(r.left * scale, r.top * scale, r.right * scale, r.bottom * scale);
    }

    /** The writing inside the area as a picture; null when there is nothing to export. */
    public Bitmap exportToBitmapArea(RectF area) {
        RectF r = new RectF(area);
        if (isEmpty() || !r.intersect(0, 0, getWidth(), getHeight()) || r.width() < 1 || r.height() < 1)
            return null;
        Bitmap bitmap = Bitmap.createBitmap((int) r.width(), (int) r.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-r.left, -r.top);
        draw(canvas);
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mAuthorized)
            return false;
        PointF p = new PointF(event.getX(), event.getY());
        if (mErasure) {
            for (int i = mStrokes.size() - 1; i >= 0; i--)
                for (PointF q : mStrokes.get(i))
                    if (Math.hypot(q.x - p.x, q.y - p.y) <= mPenSize) {
                        mStrokes.remove(i);
                        break;
                    }
        } else {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mStrokes.add(new ArrayList<PointF>());
                mUndone.clear();
            }
            if (!mStrokes.isEmpty())
                mStrokes.get(mStrokes.size() - 1).add(p);
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(getPenColor());
        mPaint.setStrokeWidth(mPenSize);
        for (List<PointF> stroke : mStrokes) {
            Path path = new Path();
            for (PointF p : stroke) {
                if (path.isEmpty())
                    path.moveTo(p.x, p.y);
                else
                    path.lineTo(p.x, p.y);
            }
            canvas.drawPath(path, mPaint);
        }
    }
}
