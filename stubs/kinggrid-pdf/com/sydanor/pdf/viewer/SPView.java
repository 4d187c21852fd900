// Stand-in for the KingGrid PDF engine's document view (SPView). The engine renders pages in native code, which is not
// part of the build: this view lays the document's pages out one under the other (SERIAL) at the width of the view
// times the zoom, scrolls and zooms them and converts between view, page and user (PDF) coordinates, and draws each
// page as a blank sheet. Page content, annotation and field hit tests need the engine and find nothing.
package com.sydanor.pdf.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.almetix.iapppdf.util.SPLayoutUtil;
import com.almetix.ireader.core.KgOfdDocument;
import com.sydanor.pdf.core.SPAnnotation;
import com.sydanor.pdf.core.SPBoxEnum;
import com.sydanor.pdf.core.SPDocument;
import com.sydanor.pdf.core.SPField;
import com.sydanor.pdf.core.SPRect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SPView extends View {
    public enum DocType {PDF, OFD}

    public enum ReadMode {SERIAL}

    public interface OnSPViewMovedListener {
        void onSPViewMoved(int dx, int dy);

        void onSPViewZoomChanged(float oldZoom, float newZoom);
    }

    protected static final float GAP = 8, MAX_ZOOM = 5;

    public DocType mDocType = DocType.PDF;
    public String mUserName;
    public boolean isHighLightField;
    public int highLightColor;
    public Map<Integer, ArrayList<SPRect>> mFieldsRect = new HashMap<>();
    public Map<Integer, ArrayList<RectF>> mSearchTextRect = new HashMap<>();
    public RectF mCurrRect;

    protected final SPDocument mDocument;
    protected final KgOfdDocument mOfdDocument;
    /** Each page's box in user space (llx, lly, urx, ury). */
    protected SPRect[] mPageBoxes = new SPRect[0];
    protected float mZoom = 1;
    protected boolean mZoomEnabled = true;
    protected int mCurrentPage = -1;
    protected float mLastX, mLastY;
    protected OnPageChangeListener mPageChangeListener;
    protected OnSPViewMovedListener mMovedListener;
    protected final Paint mSheetPaint = new Paint(), mEdgePaint = new Paint();

    public SPView(Context context, SPDocument document, String userName) {
        super(context);
        mDocument = document;
        mOfdDocument = null;
        mUserName = userName;
        init();
    }

    public SPView(Context context, KgOfdDocument document, String userName) {
        super(context);
        mDocument = null;
        mOfdDocument = document;
        mUserName = userName;
        init();
    }

    protected void init() {
        setBackgroundColor(Color.GRAY);
        mSheetPaint.setColor(Color.WHITE);
        mEdgePaint.setColor(Color.DKGRAY);
        mEdgePaint.setStyle(Paint.Style.STROKE);
    }

    public SPDocument getDocument() {
        return mDocument;
    }

    /** Reads the pages' boxes of the document and shows it from its first page. */
    public void showDocument(Object readMode, Object docType) {
        mDocType = (DocType) docType;
        int count = mDocument != null ? (int) mDocument.getPages().getCount() : mOfdDocument.countPages();
        mPageBoxes = new SPRect[count];
        for (int i = 0; i < count; i++) {
            if (mDocument != null) {
                mPageBoxes[i] = mDocument.getPageBounds(i, SPBoxEnum.CROP);
            } else {
                float[] b = mOfdDocument.getPageBounds(i);
                mPageBoxes[i] = b.length >= 4 ? new SPRect(b[0], b[1], b[2], b[3]) : new SPRect(0, 0, b[0], b[1]);
            }
        }
        scrollTo(0, 0);
        notifyPage();
        invalidate();
    }

    /** View pixels per user unit of the page at the current zoom. */
    public float getPageRealZoom(int page) {
        SPRect box = mPageBoxes[page];
        return box.width() <= 0 ? 0 : getWidth() * mZoom / box.width();
    }

    public float getPageViewAspectRatio(int page) {
        return getPageRealZoom(page);
    }

    /** The page's place in the scrolled content at the current zoom. */
    public RectF getPageViewBounds(int page) {
        return pageBounds(page, mZoom);
    }

    /** The page's place at zoom 1. */
    public RectF getPageView1fBounds(int page) {
        return pageBounds(page, 1);
    }

    protected RectF pageBounds(int page, float zoom) {
        float width = getWidth() * zoom, top = GAP;
        for (int i = 0; i <= page && i < mPageBoxes.length; i++) {
            float height = mPageBoxes[i].width() <= 0 ? 0 : width * mPageBoxes[i].height() / mPageBoxes[i].width();
            if (i == page)
                return new RectF(0, top, width, top + height);
            top += height + GAP;
        }
        return new RectF();
    }

    public RectF getViewRect() {
        return new RectF(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
    }

    /** The page under a point of the view, -1 for none. */
    public int pageIndexFromPoint(float x, float y) {
        for (int i = 0; i < mPageBoxes.length; i++)
            if (getPageViewBounds(i).contains(x + getScrollX(), y + getScrollY()))
                return i;
        return -1;
    }

    public int pageIndexFromPoint(PointF point) {
        return pageIndexFromPoint(point.x, point.y);
    }

    /** User space (PDF, y up) to view point. */
    public void coordinateUserToView(int page, float[] point) {
        SPRect box = mPageBoxes[page];
        point[0] = point[0] - box.llx;
        point[1] = box.ury - point[1];
        coordinatePageToView(page, point);
    }

    /** Page space (points from the page's top left) to view point. */
    public void coordinatePageToView(int page, float[] point) {
        RectF bounds = getPageViewBounds(page);
        float scale = getPageRealZoom(page);
        point[0] = bounds.left + point[0] * scale - getScrollX();
        point[1] = bounds.top + point[1] * scale - getScrollY();
    }

    public boolean coordinateViewToPage(int page, PointF point) {
        if (page < 0 || page >= mPageBoxes.length)
            return false;
        RectF bounds = getPageViewBounds(page);
        float scale = getPageRealZoom(page);
        point.set((point.x + getScrollX() - bounds.left) / scale, (point.y + getScrollY() - bounds.top) / scale);
        return true;
    }

    public boolean coordinateViewToUser(int page, PointF point) {
        if (!coordinateViewToPage(page, point))
            return false;
        SPRect box = mPageBoxes[page];
        point.set(point.x + box.llx, box.ury - point.y);
        return true;
    }

    public boolean coordinateViewToUser(int page, RectF rect) {
        PointF a = new PointF(rect.left, rect.top), b = new PointF(rect.right, rect.bottom);
        if (!coordinateViewToUser(page, a) || !coordinateViewToUser(page, b))
            return false;
        rect.set(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y));
        return true;
    }

    /** Hit tests need the engine: nothing is found. */
    public SPAnnotation annotationOnTouch(PointF point) {
        return null;
    }

    public SPAnnotation stampAnnotationOnTouch(PointF point) {
        return null;
    }

    public SPField fieldOnTouch(PointF point) {
        return null;
    }

    public boolean getAnnotLock() {
        return false;
    }

    public Bitmap getBitmapByStream(String name) {
        return SPLayoutUtil.getBitmapByStream(getContext(), name);
    }

    public float getZoom() {
        return mZoom;
    }

    public void setZoom(float zoom) {
        if (!mZoomEnabled)
            return;
        float old = mZoom;
        mZoom = Math.max(1, Math.min(MAX_ZOOM, zoom));
        scrollTo((int) (getScrollX() * mZoom / old), (int) (getScrollY() * mZoom / old));
        if (mMovedListener != null)
            mMovedListener.onSPViewZoomChanged(old, mZoom);
        invalidate();
    }

    public void commitZoom() {
        invalidate();
    }

    public void setZoomState(boolean zoom) {
        mZoomEnabled = zoom;
    }

    /** Scrolling follows the finger only: there is no fling to stop. */
    public void stopVelocity() {
    }

    public void refresh(int page) {
        invalidate();
    }

    public void refreshUnsignedRect(int page) {
        invalidate();
    }

    public void setHighlightField(boolean highlight) {
        isHighLightField = highlight;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mPageChangeListener = listener;
    }

    public void setSPViewMovedListener(OnSPViewMovedListener listener) {
        mMovedListener = listener;
    }

    /** Scrolls the page to the top of the view. */
    public void gotoPage(int page) {
        if (page >= 0 && page < mPageBoxes.length)
            moveBy(0, (int) getPageViewBounds(page).top - getScrollY());
    }

    protected void moveBy(int dx, int dy) {
        RectF last = mPageBoxes.length == 0 ? new RectF() : getPageViewBounds(mPageBoxes.length - 1);
        int x = (int) Math.max(0, Math.min(getScrollX() + dx, last.right - getWidth()));
        int y = (int) Math.max(0, Math.min(getScrollY() + dy, last.bottom + GAP - getHeight()));
        dx = x - getScrollX();
        dy = y - getScrollY();
        scrollTo(x, y);
        if (mMovedListener != null)
            mMovedListener.onSPViewMoved(dx, dy);
        notifyPage();
    }

    protected void notifyPage() {
        int page = pageIndexFromPoint(getWidth() / 2f, getHeight() / 2f);
        if (page >= 0 && page != mCurrentPage) {
            mCurrentPage = page;
            if (mPageChangeListener != null)
                mPageChangeListener.onPageChange(String.valueOf(page + 1));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1)
            moveBy((int) (mLastX - event.getX()), (int) (mLastY - event.getY()));
        mLastX = event.getX();
        mLastY = event.getY();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < mPageBoxes.length; i++) {
            RectF bounds = getPageViewBounds(i);
            canvas.drawRect(bounds, mSheetPaint);
            canvas.drawRect(bounds, mEdgePaint);
        }
    }
}
