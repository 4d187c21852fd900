/*
 * Shows a movable, resizable rectangle used to place a signature image on a page, and reports its
 * position to an ILocatePosition listener after every touch event. The frame is kept unmapped in
 * floatFrame, and computeLayout maps it through a copy of the page view's matrix into the drawn
 * areaFrame. Moves and resizes are clamped to a bounds rectangle offset by the page view's left
 * and top. Each gesture picks at most one edge, resizing feeds one delta to both axes, and
 * setGrowState can turn resizing off. Touch downs that miss the frame are not consumed, so the
 * gesture goes to views underneath.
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

/***
 * 定位签章图片
 */
public class LocateSignatureView extends View {

    public static final String LOG_TAG = "LocateSignatureView";
    /* api >=11 可以使用矩阵计算真实坐标 */
    private Matrix matrix;
    /**
     * Stroke-only paint, 3 px wide, whose colour onDraw switches between idle and resizing.
     */
    private Paint paint;

    /* 目标外框目前外框（显式用，根据矩阵计算得到） */
    private Rect areaFrame = new Rect();

    /* 目标外框目前外框（保存用，和显示用唯一区别就是根据矩阵计算） */
    private RectF floatFrame = new RectF();

    /* 可移动范围 */
    private RectF screenRect;
    private int frameColor;
    private int growColor;

    /**
     * Bit flags, but getFrameState assigns a single flag rather than combining them, so a later
     * matching edge replaces an earlier one.
     */
    private static final int GROW_NONE = 1;
    private static final int GROW_LEFT_EDGE = (1 << 1);
    private static final int GROW_RIGHT_EDGE = (1 << 2);
    private static final int GROW_TOP_EDGE = (1 << 3);
    private static final int GROW_BOTTOM_EDGE = (1 << 4);
    private static final int MOVE = (1 << 5);

    //是否可以拉伸
    private boolean growState = true;

    private float screenW;
    private float screenH;
    /**
     * Page view position read once at construction; it shifts the bounds rectangle and is not
     * updated if the page moves later.
     */
    private float screenLeft;
    private float screenTop;

    /**
     * Optional listener called at the end of every onTouchEvent.
     */
    private ILocatePosition locatePosition;

    // 是否传递事件
    private boolean isTransferEvents = false;

    private float lastX;
    private float lastY;

    /**
     * w and h give the size of the movable range; init_pos_rectF supplies the starting frame in
     * unmapped coordinates.
     */
    public LocateSignatureView(Context context, View pDFPageView, int w, int h,
                               RectF init_pos_rectF) {
        super(context);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);

        this.screenW = w;
        this.screenH = h;

        this.screenLeft = pDFPageView.getLeft();
        this.screenTop = pDFPageView.getTop();
        Log.i(LOG_TAG, "====parent left & top:" + screenLeft + ", "
                + screenTop);

        // The matrix must be captured before init, because init maps the starting frame through
        // computeLayout.
        getAreaMatrix(pDFPageView);
        init(init_pos_rectF);
    }

    /**
     * 初始化目标外框目和确认戮标初始外框
     */
    private void init(RectF rectF) {
        frameColor = Color.parseColor("#7B68EE");
        growColor = Color.parseColor("#87CEEB");
        // RectF.set copies the four values, so later changes to the caller's rectangle do not move
        // the frame.
        floatFrame.set(rectF);

        areaFrame = computeLayout();
        invalidate();
    }

    /**
     * 绘制
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (touchMode != ModifyMode.GROW) {
            paint.setColor(frameColor);
        } else {
            paint.setColor(growColor);
        }
        canvas.drawRect(areaFrame, paint);

        super.onDraw(canvas);
    }

    /**
     * 处理拖动事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                int edge = getFrameState(motionEvent.getX(),
                        motionEvent.getY());
                // A down on the frame or within 15 px of an edge starts a move or resize and keeps
                // the gesture here; any other down marks it for pass-through.
                if (edge != GROW_NONE) {
                    isTransferEvents = false;
                    motionEdge = edge;
                    lastX = motionEvent.getX();
                    lastY = motionEvent.getY();
                    setMode((motionEdge == MOVE) ? ModifyMode.MOVE
                            : ModifyMode.GROW);
                } else {
                    isTransferEvents = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                motionEdge = GROW_NONE;
                setMode(ModifyMode.NONE);
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no active edge, such as after a pass-through down, changes nothing,
                // but the listener below is still called.
                if (motionEdge == GROW_NONE) {
                    break;
                }
                handleMotion(motionEdge, motionEvent.getX() - lastX,
                        motionEvent.getY() - lastY);

                lastX = motionEvent.getX();
                lastY = motionEvent.getY();
        }

        // The listener gets the live floatFrame object, not a copy, together with the raw action,
        // for every event, including the down that is passed through.
        if (locatePosition != null) {
            locatePosition.setLocatePosition(floatFrame, motionEvent.getAction());
        }

        // Returning false for a down tells Android this view does not want the gesture, so the
        // rest of it goes elsewhere.
        if (!isTransferEvents) {
            return true;
        }

        return false;
    }

    // api >=11 时取父视图的矩阵
    private void getAreaMatrix(View v) {
        // View.getMatrix exists from API 11; the copy is fixed at construction.
        if (11 <= Build.VERSION.SDK_INT) {
            matrix = new Matrix(v.getMatrix());
        }
    }

    enum ModifyMode {
        NONE, // 无
        MOVE, // 移动
        GROW, // 缩放
    }

    private ModifyMode touchMode = ModifyMode.NONE;

    private void setMode(ModifyMode mode) {
        if (mode != touchMode) {
            touchMode = mode;
            invalidate();
        }
    }

    private int motionEdge = GROW_NONE;

    /**
     * Hit test in mapped pixels with a 15 px tolerance. Edges are checked left, right, top,
     * bottom, and the last match wins, so a touch near the top-left corner gives GROW_TOP_EDGE.
     */
    private int getFrameState(float x, float y) {
        Rect r = computeLayout();
        int retval = GROW_NONE;

        boolean verticalCheck = (y >= r.top - 15)
                && (y < r.bottom + 15);
        boolean horizCheck = (x >= r.left - 15)
                && (x < r.right + 15);
        if (Math.abs(r.left - x) < 15
                && verticalCheck) {
            retval = GROW_LEFT_EDGE;
        }
        if (Math.abs(r.right - x) < 15
                && verticalCheck) {
            retval = GROW_RIGHT_EDGE;
        }
        if (Math.abs(r.top - y) < 15
                && horizCheck) {
            retval = GROW_TOP_EDGE;
        }
        if (Math.abs(r.bottom - y) < 15
                && horizCheck) {
            retval = GROW_BOTTOM_EDGE;
        }

        // Check for map grow mode (selecting the entire thing).
        if (retval == GROW_NONE && r.contains((int) x, (int) y)) {
            // MOVE is chosen only when no edge matched and the point lies inside the frame.
            retval = MOVE;
        }
        return retval;
    }

    private void handleMotion(int motionEdge, float dx, float dy) {
        Rect r = computeLayout();
        if (motionEdge == GROW_NONE) {
            return;
        }

        // Deltas are scaled from mapped pixels into floatFrame units by the ratio of the two frame
        // sizes.
        if (motionEdge == MOVE) {
            // No need to do bounds checking here, will get that in
            // moveBy impl.
            moveBy(dx * (floatFrame.width() / r.width()), dy
                    * (floatFrame.height() / r.height()));

        } else {
            float xDelta = dx * (floatFrame.width() / r.width());
            float yDelta = dy * (floatFrame.height() / r.height());
            // A resize step needs movement on both axes: a step with an exact zero change in x or
            // y is skipped.
            if (xDelta == 0 || yDelta == 0) {
                return;
            }
            // Top and bottom edges use the vertical delta for both axes, side edges the horizontal
            // one. Dragging the bottom edge down 6 calls growBy(6, 6), which widens and heightens
            // the frame by 12; dragging the top edge up 6 gives the same result through the sign
            // flip.
            if (motionEdge == GROW_TOP_EDGE
                    || motionEdge == GROW_BOTTOM_EDGE) {
                growBy(
                        (((motionEdge & GROW_TOP_EDGE) != 0) ? -1 : 1)
                                * yDelta,
                        (((motionEdge & GROW_TOP_EDGE) != 0) ? -1 : 1)
                                * yDelta);
            } else {
                growBy(
                        (((motionEdge & GROW_LEFT_EDGE) != 0) ? -1 : 1)
                                * xDelta,
                        (((motionEdge & GROW_LEFT_EDGE) != 0) ? -1 : 1)
                                * xDelta);
            }
        }
    }

    // 将当前的可移动范围转化成最终真实值
    private Rect computeLayout() {
        // The frame is mapped through the matrix when one exists, then each side is rounded to
        // whole pixels.
        RectF r = new RectF(floatFrame.left, floatFrame.top,
                floatFrame.right, floatFrame.bottom);
        if (null != matrix) {
            matrix.mapRect(r);
        }
        return new Rect(Math.round(r.left), Math.round(r.top), Math
                .round(r.right), Math.round(r.bottom));
    }

    private void moveBy(float dx, float dy) {
        // The old area is kept so the redraw covers both positions, padded by 10 px.
        Rect invalRect = new Rect(areaFrame);

        RectF rScreen = getScreenRect();

        floatFrame.offset(dx, dy);
        // After the raw offset, the frame is pushed back inside the bounds, first from the left
        // and top, then from the right and bottom, so it keeps its size while it moves.
        floatFrame
                .offset(Math.max(0, rScreen.left - floatFrame.left), Math
                        .max(0, rScreen.top - floatFrame.top));
        floatFrame
                .offset(Math.min(0, rScreen.right - floatFrame.right), Math
                        .min(0, rScreen.bottom
                                - floatFrame.bottom));

        areaFrame = computeLayout();
        invalRect.union(areaFrame);
        invalRect.inset(-10, -10);
        this.invalidate(invalRect);
    }

    private void growBy(float dx, float dy) {
        // With resizing turned off every grow request is dropped, while moving still works.
        if (!growState) return;

        float MIN_FRAME_WIDTH = 25.0F;
        float MIN_FRAME_HEIGHT = 25.0F;
        RectF r = new RectF(floatFrame);
        RectF rScreen = getScreenRect();
        // Growth is capped per axis so the frame never exceeds the bounds size; growth of 80 per
        // side on a width of 700 in bounds of 800 becomes 50.
        if ((dx > 0) && (r.width() + 2 * dx > rScreen.width())) {
            dx = (rScreen.width() - r.width()) / 2;
        }
        if ((dy > 0) && (r.height() + 2 * dy > rScreen.height())) {
            dy = (rScreen.height() - r.height()) / 2;
        }
        r.inset(-dx, -dy);

        // The frame never drops below 25 units in either dimension; a shortfall is added back
        // equally on both sides.
        float adjWidth = MIN_FRAME_WIDTH
                - r.width();
        if (adjWidth > 0) {
            r.inset(-adjWidth / 2, 0);
        }
        float adjHeight = MIN_FRAME_HEIGHT
                - r.height();
        if (adjHeight > 0) {
            r.inset(0, -adjHeight / 2);
        }

        // The resized frame is shifted back inside the bounds, left before right and top before
        // bottom.
        if (r.left < rScreen.left) {
            r.offset((rScreen.left - r.left), 0);
        } else if (r.right > rScreen.right) {
            r.offset(-(r.right - rScreen.right), 0);
        }
        if (r.top < rScreen.top) {
            r.offset(0, (rScreen.top - r.top));
        } else if (r.bottom > rScreen.bottom) {
            r.offset(0, -(r.bottom - rScreen.bottom));
        }
        floatFrame.set(r);
        areaFrame = computeLayout();

        this.invalidate();
    }

    public void setGrowState(boolean flag) {
        growState = flag;
    }

    /**
     * Returns the view's own frame object, so it keeps changing as the user drags.
     */
    public RectF getFloatFrame() {
        return floatFrame;
    }

    /**
     * Built on first use from the page origin and the given size; it stays null while either size
     * is zero, which moveBy and growBy do not check.
     */
    private RectF getScreenRect() {
        if ((screenRect == null) && (this.screenW != 0)
                && (this.screenH != 0)) {
            screenRect = new RectF(this.screenLeft, this.screenTop,
                    this.screenLeft + this.screenW, this.screenTop
                    + this.screenH);
        }
        return screenRect;
    }

    public void setLocatePosition(ILocatePosition locatePosition) {
        this.locatePosition = locatePosition;
    }

    /**
     * Callback that receives the current unmapped frame and the MotionEvent action after each
     * touch event.
     */
    public interface ILocatePosition {
        void setLocatePosition(RectF rectF, int type);
    }
}
