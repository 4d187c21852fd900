// Stand-in for the eBen pen SDK's PennableLayout: no e-ink pen hardware; a view that records and
// draws the strokes written on it with a finger or stylus. Strokes are kept in document
// coordinates (through the inverse view transform) and exported through the export transform.
package com.ebensz.eink.api;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.ebensz.epen.Strokes;
import com.ebensz.widget.ExportData;

import java.util.ArrayList;
import java.util.List;

public class PennableLayout extends View {
    public enum SelectMode {INTERSECT}

    private static final float PEN_WIDTH = 3f;
    private final List<Strokes> strokes = new ArrayList<>();
    private final Transform transform = new Transform();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Float> points = new ArrayList<>(), pressures = new ArrayList<>();
    private boolean modified;

    public PennableLayout(Context context) {
        super(context);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(PEN_WIDTH);
    }

    public class Transform {
        private final Matrix view = new Matrix();
        private final Matrix export = new Matrix();

        public void move(float dx, float dy) {
            view.postTranslate(dx, dy);
            invalidate();
        }

        public void scale(float oldZoom, float newZoom) {
            view.postScale(newZoom / oldZoom, newZoom / oldZoom);
            invalidate();
        }

        public void getViewTransform(Matrix out) {
            out.set(view);
        }

        public void setExportTransform(Matrix matrix) {
            export.set(matrix);
        }
    }

    public Transform getTransform() {
        return transform;
    }

    public void setTransform(Matrix matrix) {
        transform.view.set(matrix);
        invalidate();
    }

    public boolean isDataModified() {
        return modified;
    }

    public void clear() {
        strokes.clear();
        modified = false;
        invalidate();
    }

    private static RectF bounds(Strokes s) {
        float[] p = s.getPoints();
        RectF r = new RectF(p[0], p[1], p[0], p[1]);
        for (int i = 0; i + 1 < p.length; i += 2) r.union(p[i], p[i + 1]);
        return r;
    }

    public Strokes[] select(RectF rect, SelectMode mode) {
        List<Strokes> hit = new ArrayList<>();
        for (Strokes s : strokes) {
            RectF b = bounds(s);
            if (RectF.intersects(rect, b) || rect.contains(b)) hit.add(s);
        }
        return hit.toArray(new Strokes[0]);
    }

    public ExportData[] exportData(RectF rect) {
        Strokes[] selected = select(rect, SelectMode.INTERSECT);
        ExportData[] out = new ExportData[selected.length];
        for (int i = 0; i < selected.length; i++) {
            float[] p = selected[i].getPoints().clone();
            transform.export.mapPoints(p);
            out[i] = new ExportData(paint.getColor(), PEN_WIDTH, new Strokes(p, selected[i].getPressures()));
        }
        return out;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Matrix inverse = new Matrix();
        transform.view.invert(inverse);
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        points.add(p[0]);
        points.add(p[1]);
        pressures.add(event.getPressure());
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            float[] xy = new float[points.size()], pr = new float[pressures.size()];
            for (int i = 0; i < xy.length; i++) xy[i] = points.get(i);
            for (int i = 0; i < pr.length; i++) pr[i] = pressures.get(i);
            strokes.add(new Strokes(xy, pr));
            points.clear();
            pressures.clear();
            modified = true;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(transform.view);
        for (Strokes s : strokes) {
            float[] p = s.getPoints();
            Path path = new Path();
            path.moveTo(p[0], p[1]);
            for (int i = 2; i + 1 < p.length; i += 2) path.lineTo(p[i], p[i + 1]);
            canvas.drawPath(path, paint);
        }
        canvas.restore();
    }
}
