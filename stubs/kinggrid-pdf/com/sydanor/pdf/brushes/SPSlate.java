// Stand-in for the KingGrid PDF engine's signature slate (SPSlate): a pad that records finger strokes and hands them
// back as a picture or as PDF path operators.
package com.sydanor.pdf.brushes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SPSlate extends View {
    protected final List<List<PointF>> mStrokes = new ArrayList<>();
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float mPenWidth = 10;

    public SPSlate(Context context) {
        super(context);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setPenColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    /** The pen's thinnest and thickest width; strokes are drawn at the thickest. */
    public void setPenSize(float min, int max) {
        mPenWidth = Math.max(min, max);
        invalidate();
    }

    public boolean isEmpty() {
        return mStrokes.isEmpty();
    }

    public void clear() {
        mStrokes.clear();
        invalidate();
    }

    /** The box around the strokes, widened by the pen. */
    public RectF getUsedRange() {
        RectF range = null;
        for (List<PointF> stroke : mStrokes)
            for (PointF p : stroke) {
                if (range == null)
                    range = new RectF(p.x, p.y, p.x, p.y);
                else
                    range.union(p.x, p.y);
            }
        if (range == null)
            return new RectF();
        range.inset(-mPenWidth, -mPenWidth);
        return range;
    }

    /** The strokes as PDF path operators in the used range's space (origin at its lower left, y up). */
    public String getPDFVectorData() {
        RectF range = getUsedRange();
        int color = mPaint.getColor();
        StringBuilder sb = new StringBuilder(String.format(Locale.US, "q %.2f %.2f %.2f RG %.1f w 1 J 1 j\n",
                Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, mPenWidth));
        for (List<PointF> stroke : mStrokes) {
            for (int i = 0; i < stroke.size(); i++)
                sb.append(String.format(Locale.US, "%.1f %.1f %s\n", stroke.get(i).x - range.left, range.bottom - stroke.get(i).y, i == 0 ? "m" : "l"));
            sb.append("S\n");
        }
        return sb.append("Q\n").toString();
    }

    /** The slate as a picture; with copy false the whole view, else only the used range. Null when empty. */
    public Bitmap copyBitmap(boolean copy) {
        if (isEmpty() || getWidth() <= 0 || getHeight() <= 0)
            return null;
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        if (!copy)
            return bitmap;
        RectF r = getUsedRange();
        r.intersect(0, 0, getWidth(), getHeight());
        return Bitmap.createBitmap(bitmap, (int) r.left, (int) r.top, Math.max(1, (int) r.width()), Math.max(1, (int) r.height()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
            mStrokes.add(new ArrayList<PointF>());
        if (!mStrokes.isEmpty())
            mStrokes.get(mStrokes.size() - 1).add(new PointF(event.getX(), event.getY()));
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setStrokeWidth(mPenWidth);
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
