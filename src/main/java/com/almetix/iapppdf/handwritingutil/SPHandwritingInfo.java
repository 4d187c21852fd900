/*
 * Turns timed touch points on one PDF page into smoothed handwriting strokes. addPoint keeps a
 * four-slot sliding window of input points and builds a cubic Bezier segment from control points
 * computed over consecutive triples. addBezier then samples each segment at about one point per
 * unit of length, with linearly interpolated width. Each sample stores its view coordinates and
 * also PDF user-space coordinates from cvtPoint, whose offsets and inverted matrices are computed
 * once, on the first conversion. ACTION_DOWN starts a stroke, ACTION_UP appends it to getStrokes,
 * and a dirty rectangle grows over every input point.
 */
package com.almetix.iapppdf.handwritingutil;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.sydanor.pdf.core.SPBoxEnum;
import com.sydanor.pdf.core.SPRect;
import com.sydanor.pdf.handwriting.SPBezier;
import com.sydanor.pdf.handwriting.SPControlTimedPoints;
import com.sydanor.pdf.handwriting.SPStrokeTimedPoint;
import com.sydanor.pdf.handwriting.SPTimedPoint;
import com.sydanor.pdf.viewer.SPView;

import java.util.LinkedList;

public class SPHandwritingInfo {

    /**
     * End width of the previous segment, used as the next segment's start width. Only setPenWidth
     * resets it, so it carries over from one stroke into the next.
     */
    private float mLastWidth;

    /**
     * Created only on ACTION_DOWN, so addPoint must receive a DOWN before any other action, or
     * addBezier has no stroke to add to.
     */
    private SPStrokeTimedPoint mBezierStroke;
    private LinkedList<SPStrokeTimedPoint> mBezierStrokes;
    private SPBezier mBezierCurve;
    private SPView mView;
    private int mPageIndex;

    private RectF mPageBounds;

    private String mUserName;
    private String mUniqueName;

    /**
     * In relative mode these are pixel offsets added to input points; otherwise they are scale
     * factors multiplied into them.
     */
    private float mScrollX, mScrollY;

    private boolean isInitTransformCTM;
    /**
     * Both matrices are stored inverted, so they map device pixels back toward PDF user space.
     */
    private Matrix mPageCTM;
    private Matrix mDevCTM;
    private float[] mMatrix;


    private int mColor;
    private float mPenWidth;
    /**
     * Bounds of every raw input point since construction; nothing here empties it between strokes.
     */
    private RectF mDirtyRect;
    /**
     * 是否存储手写数据的相对位移
     */
    private  boolean isSaveRelativeVector;

    /**
     * 相对坐标到绝对坐标
     */
    private boolean isRelativeCoordinates;
    /**
     * 最大的画笔宽度，最粗
     */
    private float mMaxWidth;

    /**
     * Set to stylus in the constructor and not changed in this class, so segment width always
     * follows pressure.
     */
    private int mToolType;

    public SPHandwritingInfo(SPView pdfViewCtrl,int pageIndex,boolean isRelativeCoordinates,
                      String userName,String uniqueName,boolean isSaveRelativeVector
    ) {
        mToolType = MotionEvent.TOOL_TYPE_STYLUS;
        mBezierStrokes = new LinkedList<SPStrokeTimedPoint>();

        mPoints = new SPTimedPoint[4]; // needed for sliding window
        mPointCount = 0;
        mBezierCurve = new SPBezier(null, null, null, null);
        mPointCvt = new PointF();
        m1 = new SPTimedPoint(0, 0,0,0,0);
        m2 = new SPTimedPoint(0, 0,0,0,0);
        cm = new SPTimedPoint(0, 0,0,0,0);

        c1 = new SPTimedPoint(0, 0,0, 0,0);
        c2 = new SPTimedPoint(0, 0,0, 0,0);
        ctp = new SPControlTimedPoints(c1, c2);

        c3 = new SPTimedPoint(0, 0,0, 0,0);
        c4 = new SPTimedPoint(0, 0,0, 0,0);
        ctp2 = new SPControlTimedPoints(c3, c4);
        isInitTransformCTM = false;
        mMatrix = new float[9];

        mView = pdfViewCtrl;
        mPageIndex = pageIndex;
        mDirtyRect = new RectF();
        mIsEmpty = true;

        mUserName = userName;
        mUniqueName = uniqueName;
        this.isRelativeCoordinates = isRelativeCoordinates;
        this.isSaveRelativeVector = isSaveRelativeVector;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getUniqueName() {
        return mUniqueName;
    }
    public boolean isSaveRelativeVector(){ return  isSaveRelativeVector;}


    /**
     * 设置画笔颜色
     *
     * @param color 画笔颜色
     */
    public void setPenColor(int color) {
        this.mColor = color;
    }

    /**
     * 获取画笔颜色
     *
     * @return 画笔颜色
     */
    public int getPenColor() {
        return mColor;
    }

    /**
     * 设置画笔宽度
     *
     * @param width 画笔宽度
     */
    public void setPenWidth(float width) {
        // Any real change restarts width interpolation at 0, so the next segment grows from zero
        // instead of blending from the old pen's width.
        if (Math.abs(mPenWidth - width) > 0.00000001) {
            mLastWidth = 0;// 重置最后一个笔迹点的宽度
        }
        mPenWidth = width;
        mMaxWidth = Math.max(mPenWidth, mMaxWidth);
    }

    /**
     * 获取画笔宽度
     *
     * @return 画笔宽度
     */
    public float getPenWidth() {
        return mPenWidth;
    }

    /**
     * 获取签批中最大的画笔宽度
     *
     * @return 最大的画笔宽度
     */
    public float getMaxPenWidth() {
        return mMaxWidth;
    }

    public int getPageIndex() {
        return mPageIndex;
    }


    public RectF getDirtyRect() {
        return mDirtyRect;
    }

    public boolean isRelativeCoordinate(){
        return isRelativeCoordinates;
    }

    private SPTimedPoint mPoints[]; // input sliding window

    private SPTimedPoint m1, m2, cm, c1, c2;
    private SPControlTimedPoints ctp;

    private SPTimedPoint c3, c4;
    private SPControlTimedPoints ctp2;
    private PointF mPointCvt;
    private int mPointCount;

    private boolean mIsEmpty;

    public void addPoint(SPTimedPoint newPoint,int actionType) {
        if(actionType == MotionEvent.ACTION_DOWN){
            mPointCount = 0;
            mBezierStroke = new SPStrokeTimedPoint();
            mBezierStroke.setStrokeColor(getPenColor());
        }

        if (mIsEmpty) {
            mDirtyRect.left = newPoint.x;
            mDirtyRect.top = newPoint.y;
            mDirtyRect.right = newPoint.x;
            mDirtyRect.bottom = newPoint.y;
            mIsEmpty = false;
        } else {
            resetDirtyRect(newPoint.x, newPoint.y);
        }

        // The first point fills slots 0 and 1 so the first triple has a predecessor, and the count
        // jumps to 2.
        if (mPointCount == 0) {
            mPoints[1] = newPoint;
            mPoints[0] = newPoint;
            mPointCount += 2;
        } else {
            mPoints[mPointCount % 4] = newPoint;


            // Drawing lags one point behind the input. After down p0 and moves p1 and p2, the
            // segment p0 to p1 is built only when p2 arrives, and the newest point only shapes the
            // control points.
            if (mPointCount >= 3 || actionType == MotionEvent.ACTION_UP) {
                if (mPointCount >= 3) {
                    // The triple centred on the segment's start gives its outgoing control c2, and
                    // the triple centred on its end gives the incoming control c1. Separate ctp
                    // and ctp2 holders keep the first result from being overwritten by the second
                    // call.
                    SPControlTimedPoints tmp = calculateCurveControlPoints(ctp, mPoints[(mPointCount - 3) % 4],
                            mPoints[(mPointCount - 2) % 4], mPoints[(mPointCount - 1) % 4]);
                    SPTimedPoint c2 = tmp.c2;

                    tmp = calculateCurveControlPoints(ctp2, mPoints[(mPointCount - 2) % 4], mPoints[(mPointCount - 1) % 4],
                            mPoints[(mPointCount) % 4]);
                    SPTimedPoint c3 = tmp.c1;

                    mBezierCurve.update(mPoints[(mPointCount - 2) % 4], c2, c3, mPoints[(mPointCount - 1) % 4]);
                } else {
                    // A stroke ending on its second point has no window for control points, so its
                    // segment is a straight line from the down point to the up point.
                    mBezierCurve.update(mPoints[(mPointCount - 1) % 4], mPoints[(mPointCount - 1) % 4], newPoint, newPoint);
                }

                SPTimedPoint endPoint = mBezierCurve.endPoint;


                float newWidth;
                // Example: view width 1190 and aspect ratio 1 give a ratio of 2, so pressure 0.5
                // with pen width 3 gives 0.5 * 3 * 0.8 * 2 = 2.4.
                if(mToolType == MotionEvent.TOOL_TYPE_STYLUS){
                    float radio = mView.getWidth() / 595f;
                    radio = radio/mView.getPageViewAspectRatio(mPageIndex);
                    newWidth = endPoint.p*mPenWidth * 0.8f* radio;
                }else{
                    newWidth = mPenWidth;
                }

                addBezier(mBezierCurve, mLastWidth, newWidth,actionType);

                mLastWidth = newWidth;
            }
            mPointCount++;
        }
    }

    private void addBezier(SPBezier curve, float startWidth, float endWidth,int actionType) {
        System.out.println("====width last: " + startWidth);
        System.out.println("====width new: " + endWidth);
        float originalWidth = mPenWidth / 1f;
        float widthDelta = endWidth - startWidth;
        float drawSteps = (float) Math.floor(curve.length());

        // A stroke's first segment also stores its start point, which the loop below never reaches
        // at t = 0 before this check.
        if(mBezierStroke.getTimedPoints().size() <= 0){
            mPointCvt.set(curve.startPoint.x,curve.startPoint.y);
            cvtPoint(mPointCvt);
            mBezierStroke.add(new SPTimedPoint(curve.startPoint.x,curve.startPoint.y,endWidth,mPointCvt.x,mPointCvt.y,0,mToolType));
        }
            // A segment shorter than one unit gives no loop samples, so only its end point is
            // stored, carrying the start width.
            if (Float.compare(drawSteps, 0.0f) == 0) {

                mPointCvt.set(curve.endPoint.x,curve.endPoint.y);
                cvtPoint(mPointCvt);
                mBezierStroke.add(new SPTimedPoint(curve.endPoint.x,curve.endPoint.y,startWidth,mPointCvt.x,mPointCvt.y,2,mToolType));
            }


        // t runs from 0 up to, but not including, 1, leaving the end point to the next segment's
        // first sample. A length of 4.7 gives 4 steps and t = 0, 0.25, 0.5, 0.75; with widths 1 to
        // 3 the samples get 1, 1.5, 2 and 2.5.
        for (int i = 0; i < drawSteps; i += 1) {

            float t = ((float) i) / drawSteps;

            float x = (float) curve.point(t, curve.startPoint.x, curve.control1.x, curve.control2.x, curve.endPoint.x);

            float y = (float) curve.point(t, curve.startPoint.y, curve.control1.y, curve.control2.y, curve.endPoint.y);

            mPointCvt.set(x,y);
            cvtPoint(mPointCvt);
            // With a single step the first branch wins, so that sample takes the start point's
            // value.
            if(i == 0){
                mBezierStroke.add(new SPTimedPoint(x,y,startWidth + t * widthDelta,mPointCvt.x,mPointCvt.y,curve.startPoint.a,mToolType));
            }else if(i == drawSteps -1){
                mBezierStroke.add(new SPTimedPoint(x,y,startWidth + t * widthDelta,mPointCvt.x,mPointCvt.y,curve.endPoint.a,mToolType));
            }else{
                mBezierStroke.add(new SPTimedPoint(x,y,startWidth + t * widthDelta,mPointCvt.x,mPointCvt.y,2,mToolType));
            }

        }

        // Only an UP event moves the stroke into the finished list.
        if(actionType == MotionEvent.ACTION_UP){
            mBezierStrokes.add(mBezierStroke);
        }
    }

    /**
     * The transform is captured from the first converted point's page state. Later scroll or zoom
     * changes are not picked up by this instance.
     */
    private void cvtPoint(PointF point) {
        if (!isInitTransformCTM) {
            initTransformCTM(point);
        }
        if (isInitTransformCTM) {
            coordinateViewToUser(point);
        }
    }

    private void initTransformCTM(PointF pt) {
        SPRect rectF = mView.getDocument().getPageBounds(mPageIndex, SPBoxEnum.MEDIA);
        int rotation = (int) (mView.getDocument().getPageRotate(mPageIndex));
        RectF r = new RectF(rectF.llx, rectF.lly, rectF.urx, rectF.ury);

        // For a media box of 0,0 to 612,792 with no rotation, the y flip plus the translation maps
        // user (0,0) to (0,792) and user (0,792) to (0,0), which puts the origin at the top left.
        mPageCTM = computerCTM(r, 1, -1, -rotation);

        mPageBounds = mView.getPageViewBounds(mPageIndex);
        float realZoom = mView.getPageRealZoom(mPageIndex);
        r.set(0, 0, mPageBounds.width(), mPageBounds.height());
        // The rectangle starts at the origin, so this is a pure zoom scale; once inverted, it
        // divides by the zoom.
        mDevCTM = computerCTM(r, realZoom, realZoom, 0);

        // Relative mode treats inputs as viewport pixels and shifts them onto the page. The other
        // mode rescales them by the ratio of the current page view size to the getPageView1fBounds
        // size.
        if(isRelativeCoordinates) {
            mScrollX = mView.getScrollX() - mPageBounds.left;
            mScrollY = mView.getScrollY() - mPageBounds.top;
        }else {
            mScrollX =  mPageBounds.width() / mView.getPageView1fBounds(mPageIndex).width();
            mScrollY =  mPageBounds.height() / mView.getPageView1fBounds(mPageIndex).height();
        }

        // Inverted in place, so later conversions run from device space back to user space.
        mPageCTM.invert(mPageCTM);
        mDevCTM.invert(mDevCTM);

        isInitTransformCTM = true;

    }

    /**
     * The offset or scale must come first, then the device inverse, then the page inverse, because
     * the matrix steps do not commute.
     */
    private void coordinateViewToUser(PointF pt) {
        if(isRelativeCoordinates){
            pt.x += mScrollX;
            pt.y += mScrollY;
        }else {
            pt.x =pt.x* mScrollX;
            pt.y = pt.y*mScrollY;
        }
        transformDevToPage(pt);
        transformPageToUser(pt);
    }


    /**
     * Uses only the affine entries. Passing x and y by value keeps the y formula reading the
     * original x after point.x is overwritten.
     */
    private void transformPoint(Matrix m, PointF point, float x, float y) {
        m.getValues(mMatrix);
        point.x = mMatrix[Matrix.MSCALE_X] * x + mMatrix[Matrix.MSKEW_X] * y + mMatrix[Matrix.MTRANS_X];
        point.y = mMatrix[Matrix.MSKEW_Y] * x + mMatrix[Matrix.MSCALE_Y] * y + mMatrix[Matrix.MTRANS_Y];
    }

    private void transformDevToPage(PointF point) {
        transformPoint(mDevCTM, point, point.x, point.y);
    }

    private void transformPageToUser(PointF point) {
        transformPoint(mPageCTM, point, point.x, point.y);
    }

    /**
     * Returns the live list, which later ACTION_UP events keep extending.
     */
    public LinkedList<SPStrokeTimedPoint> getStrokes() {
        return mBezierStrokes;
    }

    private void resetDirtyRect(float eventX, float eventY) {
        mDirtyRect.left = Math.min(mDirtyRect.left, eventX);
        mDirtyRect.right = Math.max(mDirtyRect.right, eventX);
        mDirtyRect.top = Math.min(mDirtyRect.top, eventY);
        mDirtyRect.bottom = Math.max(mDirtyRect.bottom, eventY);
    }


    /**
     * Rotates, then scales, then maps the rect to find the bounding box and translates its
     * top-left corner to the origin. mapRect overwrites the rect passed in.
     */
    Matrix computerCTM(RectF rect, float hdpi, float vdpi, int rotate) {
        Matrix ctm = new Matrix();
        Matrix add = new Matrix();

        ctm.postRotate(rotate);
        add.postScale(hdpi, vdpi);
        ctm.postConcat(add);
        ctm.mapRect(rect);
        add.reset();
        add.postTranslate(-rect.left, -rect.top);
        ctm.postConcat(add);
        add.reset();
        add.postScale(1, 1);
        ctm.postConcat(add);
        return ctm;
    }

    /**
     * Places s2's two Bezier control points on a line parallel to the one joining the midpoints of
     * its neighbouring edges. The line is split by the edge lengths. Example: s1 (0,0), s2 (4,0),
     * s3 (4,2) give m1 (2,0), m2 (4,1) and k = 2/6. Then cm is (3.33,0.67), c1 is (2.67,-0.67) and
     * c2 is (4.67,0.33). It reuses the shared m1, m2 and cm, so calls must not overlap.
     */
    public SPControlTimedPoints calculateCurveControlPoints(SPControlTimedPoints ctps,
                                                            SPTimedPoint s1, SPTimedPoint s2, SPTimedPoint s3) {
        float dx1 = s1.x - s2.x;
        float dy1 = s1.y - s2.y;

        float dx2 = s2.x - s3.x;
        float dy2 = s2.y - s3.y;

        m1.update( (s1.x + s2.x) / 2.0f, (s1.y + s2.y) / 2.0f, (s1.p + s2.p)/2.0f ,  (s1.timestamp + s2.timestamp)/2,2,mToolType);
        m2.update( (s2.x + s3.x) / 2.0f, (s2.y + s3.y) / 2.0f, (s2.p + s3.p)/2.0f ,  (s2.timestamp + s3.timestamp)/2,2,mToolType);

        float l1 = (float) Math.sqrt(dx1 * dx1 + dy1 * dy1);

        float l2 = (float) Math.sqrt(dx2 * dx2 + dy2 * dy2);

        float dxm = (m1.x - m2.x);

        float dym = (m1.y - m2.y);

        float dpm = (m1.p - m2.p);

        float dtm = (m1.timestamp - m2.timestamp);

        // If all three points coincide, k is 0/0, which is NaN, and so are both control points. If
        // only s1 equals s2, as with the duplicated first point, k is 1 and c1 lands on s2.
        float k = l2 / (l1 + l2);

        cm.update(m2.x + dxm * k, m2.y + dym * k,m2.p + dpm * k,(long)(m2.timestamp + dtm * k),2,mToolType);

        float tx = s2.x - cm.x;

        float ty = s2.y - cm.y;


        float tp = s2.p - cm.p;
        float tt1 = s2.timestamp - cm.timestamp;

        ctps.c1.update(m1.x + tx, m1.y + ty,m1.p + tp,(long) (m1.timestamp + tt1),2,mToolType);
        ctps.c2.update(m2.x + tx, m2.y + ty,m2.p + tp,(long) (m2.timestamp + tt1),2,mToolType);

        return ctps;
    }

}
