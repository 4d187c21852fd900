// Stand-in for the KingGrid PDF engine's handwriting pad (SPHandwritingView): records finger strokes as timed points,
// each converted by the listener into page (user) coordinates, draws them, and undoes, redoes and clears them.
package com.sydanor.pdf.handwriting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;

public class SPHandwritingView extends View {
    public interface OnSignedListener {
        /** Converts a view point into the page's user space; false when it lies on no page. */
        boolean cvtCoor(PointF point);

        void onSigned();

        void onClear();
    }

    protected final LinkedList<SPStrokeTimedPoint> mStrokes = new LinkedList<>();
    protected final LinkedList<SPStrokeTimedPoint> mUndone = new LinkedList<>();
    protected SPStrokeTimedPoint mCurrent;
    protected OnSignedListener mListener;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int mPenColor = 0xff000000;
    protected float mPenWidth = 3, mZoom = 1;

    public SPHandwritingView(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnSignedListener(OnSignedListener listener) {
        mListener = listener;
    }

    public void setPenColor(int color) {
        mPenColor = color;
    }

    public int getPenColor() {
        return mPenColor;
    }

    public void setPenWidth(int width) {
        mPenWidth = width;
    }

    public float getPenWidth() {
        return mPenWidth;
    }

    /** The page's zoom: pen widths in page units are the view widths divided by it. */
    public void setViewZoom(float zoom) {
        mZoom = zoom <= 0 ? 1 : zoom;
    }

    public LinkedList<SPStrokeTimedPoint> getStrokes() {
        return mStrokes;
    }

    /** The box around all strokes, in view coordinates. */
    public RectF getDirtyRect() {
        RectF rect = null;
        for (SPStrokeTimedPoint stroke : mStrokes)
            for (SPTimedPoint p : stroke.getTimedPoints()) {
                if (rect == null)
                    rect = new RectF(p.x, p.y, p.x, p.y);
                else
                    rect.union(p.x, p.y);
            }
        return rect == null ? new RectF() : rect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked() == MotionEvent.ACTION_DOWN ? 0 : event.getActionMasked() == MotionEvent.ACTION_UP ? 2 : 1;
        if (action == 0) {
            mCurrent = new SPStrokeTimedPoint();
            mCurrent.setStrokeColor(mPenColor);
        }
        if (mCurrent == null)
            return true;
        PointF user = new PointF(event.getX(), event.getY());
        if (mListener != null && !mListener.cvtCoor(user))
            return true;
        boolean starts = mStrokes.isEmpty() || mStrokes.getLast() != mCurrent;
        mCurrent.add(new SPTimedPoint(event.getX(), event.getY(), mPenWidth / mZoom, user.x, user.y, starts ? 0 : action, event.getToolType(0)));
        if (starts) {
            boolean first = mStrokes.isEmpty();
            mStrokes.add(mCurrent);
            mUndone.clear();
            if (first && mListener != null)
                mListener.onSigned();
        }
        if (action == 2)
            mCurrent = null;
        invalidate();
        return true;
    }

    public void doUndoHandwriteInfo() {
        if (!mStrokes.isEmpty())
            mUndone.push(mStrokes.removeLast());
        changed();
    }

    public void doRedoHandwriteInfo() {
        if (!mUndone.isEmpty())
            mStrokes.add(mUndone.pop());
        changed();
    }

    public void doClearHandwriteInfo() {
        mStrokes.clear();
        mUndone.clear();
        changed();
    }

    protected void changed() {
        if (mListener != null) {
            if (mStrokes.isEmpty())
                mListener.onClear();
            else
                mListener.onSigned();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setStrokeWidth(mPenWidth);
        for (SPStrokeTimedPoint stroke : mStrokes) {
            Path path = new Path();
            for (SPTimedPoint p : stroke.getTimedPoints()) {
                if (path.isEmpty())
                    path.moveTo(p.x, p.y);
                else
                    path.lineTo(p.x, p.y);
            }
            mPaint.setColor(stroke.getStrokeColor());
            canvas.drawPath(path, mPaint);
        }
    }
}
