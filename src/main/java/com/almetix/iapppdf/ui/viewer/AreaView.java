/*
 * Draws a rectangular frame over a page view and lets the user drag it, or resize it by its edges.
 * The frame lives in floatFrame, the unmapped rectangle that moves and resizes change and clamp to
 * a 0,0,w,h bounds rectangle. computeLayout maps it through a copy of the page view's matrix and
 * rounds it into areaFrame, which onDraw paints. A touch down picks an edge set or MOVE through
 * getFrameState, each move sends its delta through handleMotion to moveBy or growBy, and touch up
 * ends the gesture. While resizing, the frame is painted in a second colour.
 */
package com.almetix.iapppdf.ui.viewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class AreaView extends View {

    private Context context;

    private Paint framePaint;

    /**
     * The rounded, matrix-mapped copy of floatFrame that is drawn and hit-tested; it is recomputed
     * after every move or resize.
     */
    private Rect areaFrame = new Rect();

    /**
     * Unmapped frame that moving and resizing change and clamp against the bounds rectangle;
     * areaFrame is always derived from it.
     */
    private RectF floatFrame = new RectF();

    private int frameColor;

    private int growColor;

    /**
     * Snapshot of the page view's matrix taken at construction; it stays null below API 11, and
     * then areaFrame differs from floatFrame only by rounding.
     */
    private Matrix matrix;

    /**
     * Bit flags. GROW_NONE is bit 0, and getFrameState ORs edge bits onto it, so a result equals
     * GROW_NONE only when no edge was hit; a left-edge hit gives 1 | 2 = 3.
     */
    private static final int GROW_NONE = 1;

    private static final int GROW_LEFT_EDGE = (1 << 1);
    private static final int GROW_RIGHT_EDGE = (1 << 2);
    private static final int GROW_TOP_EDGE = (1 << 3);
    private static final int GROW_BOTTOM_EDGE = (1 << 4);
    private static final int MOVE = (1 << 5);

    private float screenW;

    private float screenH;

    /**
     * Bounds for moving and resizing, built lazily by getScreenRect.
     */
    private RectF screenRect;

    /**
     * Position of the previous touch event, so each move handles only the distance since the last
     * event.
     */
    private float lastX;

    private float lastY;

    enum ModifyMode {
        NONE, MOVE, GROW
    }

    private ModifyMode touchMode = ModifyMode.NONE;

    /**
     * GROW_NONE, MOVE, or GROW_NONE combined with one or more of
     * GROW_LEFT_EDGE, GROW_RIGHT_EDGE, GROW_TOP_EDGE, GROW_BOTTOM_EDGE
     */
    private int motionEdge = GROW_NONE;

    /**
     * w and h set the bounds the frame is kept inside; the matrix is captured before init because
     * init already calls computeLayout.
     */
    public AreaView(Context context, View pDFPageView, float w, float h) {
        super(context);

        this.context = context;
        framePaint = new Paint();
        framePaint.setAntiAlias(true);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(5);

        this.screenW = w;
        this.screenH = h;
        getAreaMatrix(pDFPageView);
        init();
    }

    private void init() {
        frameColor = Color.parseColor("#7B68EE");
        growColor = Color.parseColor("#87CEEB");

        // The initial frame is a quarter of the width and a twelfth of the height, centred
        // horizontally and within the top two thirds. For w 800 and h 1200 it becomes 300, 350,
        // 500, 450.
        float rectW = screenW / 4;
        float rectH = screenH / 12;

        float rectX = (screenW - rectW) / 2;
        float rectY = (screenH * 2 / 3 - rectH) / 2;

        floatFrame.set(rectX, rectY, rectX + rectW, rectY + rectH);
        areaFrame = this.computeLayout();
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (null == areaFrame) {
            Log.v("tbz", "frame is null");
        }

        // The grow colour marks an active resize; idle and move use the frame colour.
        if (touchMode != ModifyMode.GROW) {
            framePaint.setColor(frameColor);
        } else {
            framePaint.setColor(growColor);
        }
        canvas.drawRect(areaFrame, framePaint);
        super.onDraw(canvas);

    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int edge = getFrameState(motionEvent
                        .getX(), motionEvent
                        .getY());
                // A down that hits neither an edge band nor the inside leaves motionEdge at
                // GROW_NONE, so the following moves are ignored.
                if (edge != GROW_NONE) {
                    motionEdge = edge;
                    lastX = motionEvent.getX();
                    lastY = motionEvent.getY();
                    // Only a pure MOVE result drags the frame; any combination of edge bits
                    // resizes it.
                    setMode((motionEdge == MOVE) ? AreaView.ModifyMode.MOVE
                            : AreaView.ModifyMode.GROW);
                }
                break;

            case MotionEvent.ACTION_UP:
                motionEdge = GROW_NONE;
                setMode(ModifyMode.NONE);

                break;

            case MotionEvent.ACTION_MOVE:
                if (motionEdge == GROW_NONE) {
                    break;
                }
                handleMotion(motionEdge, motionEvent.getX()
                        - lastX, motionEvent.getY()
                        - lastY);
                lastX = motionEvent.getX();
                lastY = motionEvent.getY();
                break;
        }

        // Every touch is consumed, including ones outside the frame, so views underneath receive
        // none.
        return true;
    }

    private void getAreaMatrix(View v) {
        // View.getMatrix exists from API 11. The matrix is copied once, so later changes to the
        // page transform are not picked up.
        if (11 <= Build.VERSION.SDK_INT) {
            matrix = new Matrix(v.getMatrix());
        }
    }

    private void setMode(ModifyMode mode) {
        if (mode != touchMode) {
            touchMode = mode;
            invalidate();
        }
    }

    /**
     * Hit test in mapped coordinates with a 15 px band around each edge; near a corner two edge
     * bits are set. With r.left 300 and x 310 inside the vertical band, the result is 3; a point
     * inside the frame but away from every edge gives MOVE, which drops the GROW_NONE bit.
     */
    private int getFrameState(float x, float y) {
        int retval;
        Rect r = computeLayout();
        retval = GROW_NONE;
        boolean verticalCheck = (y >= r.top - 15)
                && (y < r.bottom + 15);
        boolean horizCheck = (x >= r.left - 15)
                && (x < r.right + 15);

        if ((Math
                .abs(r.left - x) < 15)
                && verticalCheck) {
            retval |= GROW_LEFT_EDGE;
        }
        if ((Math
                .abs(r.right - x) < 15)
                && verticalCheck) {
            retval |= GROW_RIGHT_EDGE;
        }
        if ((Math.abs(r.top
                - y) < 15)
                && horizCheck) {
            retval |= GROW_TOP_EDGE;
        }
        if ((Math
                .abs(r.bottom - y) < 15)
                && horizCheck) {
            retval |= GROW_BOTTOM_EDGE;
        }
        if (retval == GROW_NONE && r.contains((int) x, (int) y)) {
            retval = MOVE;
        }
        return retval;
    }

    private void handleMotion(int motionEdge, float dx, float dy) {
        Rect r = computeLayout();
        if (motionEdge == GROW_NONE) {
            return;
        }
        // Touch deltas are in mapped pixels, so they are scaled by the floatFrame to areaFrame
        // size ratio to get floatFrame units.
        if (motionEdge == MOVE) {
            // No need to do bounds checking here, will get that in
            // moveBy impl.
            moveBy(dx * (floatFrame.width() / r.width()),
                    dy * (floatFrame.height() / r.height()));
        } else {
            // Only a side edge keeps the horizontal delta, and only a top or bottom edge keeps the
            // vertical one; a corner keeps both.
            if ((motionEdge & (GROW_LEFT_EDGE | GROW_RIGHT_EDGE)) == 0) {
                dx = 0;

            } else if ((motionEdge & (GROW_TOP_EDGE | GROW_BOTTOM_EDGE)) == 0) {
                dy = 0;

            }

            // Convert to image space before sending to growBy().
            float xDelta = dx * (floatFrame.width() / r.width());
            float yDelta = dy * (floatFrame.height() / r.height());

            // growBy moves both opposite sides symmetrically, so the sign is flipped for left and
            // top. Dragging the left edge 10 units leftwards gives a positive growth of 10 per
            // side, which widens the frame by 20.
            growBy((((motionEdge & GROW_LEFT_EDGE) != 0) ? -1 : 1)
                    * xDelta, (((motionEdge & GROW_TOP_EDGE) != 0) ? -1 : 1)
                    * yDelta);

        }

    }

    private Rect computeLayout() {
        // The frame is mapped through the matrix when one exists, then each side is rounded to
        // whole pixels.
        RectF r = new RectF(floatFrame.left, floatFrame.top,
                floatFrame.right, floatFrame.bottom);

        if (null != matrix) {
            matrix.mapRect(r);
        }
        return new Rect(Math
                .round(r.left), Math.round(r.top), Math
                .round(r.right), Math.round(r.bottom));
    }

    private void moveBy(float dx, float dy) {
        // The old area is kept so the invalidated region covers both the old and the new position,
        // padded by 10 px around the stroke.
        Rect invalRect = new Rect(areaFrame);
        RectF rScreen = getScreenRect();

        floatFrame.offset(dx, dy);
        // After the raw offset, the first correction pushes back a left or top overshoot and the
        // second a right or bottom one. With bounds 0 to 800 and a frame from -20 to 180, the
        // frame shifts by 20 to 0 to 200.
        floatFrame.offset(Math.max(0, rScreen.left - floatFrame.left),
                Math.max(0, rScreen.top - floatFrame.top));
        floatFrame.offset(Math.min(0, rScreen.right - floatFrame.right),
                Math.min(0, rScreen.bottom - floatFrame.bottom));

        areaFrame = computeLayout();
        invalRect.union(areaFrame);
        invalRect.inset(-10, -10);

        this.invalidate(invalRect);

    }

    /**
     * Resizes about the centre: dx and dy are the amounts each side moves outward, and negative
     * values shrink the frame.
     */
    private void growBy(float dx, float dy) {

        float MIN_FRAME_WIDTH = 25.0F;
        float MIN_FRAME_HEIGHT = 25.0F;

        RectF r = new RectF(floatFrame);
        RectF rScreen = getScreenRect();

        // Growth is capped so the frame is never wider than the bounds. With bounds 800, width 700
        // and dx 80, 860 exceeds 800, so dx becomes 50 and the width becomes 800.
        if (dx > 0F && r.width() + 2 * dx > rScreen.width()) {
            dx = (rScreen.width() - r.width()) / 2;
        }
        if (dy > 0F && r.height() + 2 * dy > rScreen.height()) {
            dy = (rScreen.height() - r.height()) / 2;
        }

        // Don't let the width or height of the areaFrame to become less than
        // MIN_FRAME_WIDTH or MIN_FRAME_HEIGHT respectively
        r.inset(-dx, -dy);
        // Below 25 units in either dimension, the frame is pushed back out equally on both sides.
        float adjWidth = MIN_FRAME_WIDTH - r.width();
        if (adjWidth > 0) {
            r.inset(-adjWidth / 2, 0);
        }

        float adjHeight = MIN_FRAME_HEIGHT - r.height();
        if (adjHeight > 0) {
            r.inset(0, -adjHeight / 2);
        }

        // After the resize the frame is shifted back inside the bounds; the right side is only
        // checked when the left side is already inside, and likewise bottom after top.
        if (r.left < rScreen.left) {
            r.offset((rScreen.left - r.left), 0);
        } else {
            if (r.right > rScreen.right) {
                r.offset(-(r.right - rScreen.right), 0);
            }
        }
        if (r.top < rScreen.top) {
            r.offset(0, (rScreen.top - r.top));
        } else {
            if (r.bottom > rScreen.bottom) {
                r.offset(0, -(r.bottom - rScreen.bottom));
            }
        }

        floatFrame.set(r);
        areaFrame = computeLayout();

        this.invalidate();
    }

    /**
     * Returns null while w or h is zero; moveBy and growBy read its fields directly, so both sizes
     * must be non-zero.
     */
    private RectF getScreenRect() {
        if ((screenRect == null) && (this.screenW != 0)
                && (this.screenH != 0)) {
            screenRect = new RectF(0, 0, this.screenW, this.screenH);
        }

        return screenRect;
    }

    /**
     * Returns the current drawn frame, or a freshly computed one if the field is null.
     */
    public Rect getAreaFrameRect() {
        if (null == areaFrame) {
            return computeLayout();
        } else {
            return areaFrame;
        }

    }

    /**
     * Returns the view's own floatFrame object, so later drags change what the caller holds.
     */
    public RectF getFloatFrameRect() {
        return floatFrame;
    }
}
