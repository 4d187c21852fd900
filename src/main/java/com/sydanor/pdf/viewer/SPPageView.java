/*
 * Keeps the on-screen geometry and drawing state for one page of the document view, and captures
 * freehand ink on that page. draw paints the white page, the tile node, field and unsigned-field
 * highlights, search hits and the handwriting bitmap, and starts a background re-render when
 * strokes exist but the bitmap has been freed. The touch handlers turn view coordinates into
 * page-relative ones and pass each point to addPoint, which smooths the points into Bézier
 * segments; addBezier stamps those segments into an offscreen bitmap sized at zoom 1 and records
 * zoom-1 points into the current stroke. touch_down must run before touch_move and touch_up,
 * because it creates the stroke they fill. The eraser handlers either clear pixels and drop
 * touched strokes, or remove pen points from an existing stamp annotation. saveHandwriting writes
 * the recorded strokes as a content stream into a new stamp annotation, and saveBitmap writes a
 * cropped JPEG.
 */
package com.sydanor.pdf.viewer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.RegionIterator;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;

import com.sydanor.pdf.core.SPAnnotSubtype;
import com.sydanor.pdf.core.SPAnnotation;
import com.sydanor.pdf.core.SPBoxEnum;
import com.sydanor.pdf.core.SPDocument;
import com.sydanor.pdf.core.SPPage;
import com.sydanor.pdf.core.SPRect;
import com.sydanor.pdf.handwriting.SPBezier;
import com.sydanor.pdf.handwriting.SPControlTimedPoints;
import com.sydanor.pdf.handwriting.SPHandwritingImageInfo;
import com.sydanor.pdf.handwriting.SPStrokeTimedPoint;
import com.sydanor.pdf.handwriting.SPTimedPoint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;

class SPPageView {
	
	/**
	 * Pixel gap added per page index between stacked pages; setBounds keeps this gap unscaled when
	 * it maps bounds back to zoom 1.
	 */
	private static final int GAP = 5;
	private static final String LOG_TAG = "SPPageView";
	
	private SPPageViewNode mViewNode;
	
	int mIndex;
	RectF mBounds;
	
	/**
	 * Page bounds mapped to zoom 1. The handwriting bitmap is sized from this rect, and stroke
	 * points, the dirty rect and the eraser region all use this space.
	 */
	private RectF fitBounds;
	private RectF mLastBounds;
	
	/**
	 * Scratch pair of corner points for user-to-view conversion. Both the updateVisibility
	 * background task and setNeedsRepaintUnsignedRect write it.
	 */
	private float[][] mPoints = new float[2][2];
	private SPView mDocumentView;
	
	private final Paint mFillPaint;
	private final Paint mFillAlphaPaint;
	private final Paint mHighlightPaint;
	private final Paint mUnsignedPaint;
	private final Paint mNextTextHightlight;
	
	/**
	 * Replaced as a whole list by setNeedsRepaintUnsignedRect, which can run on a background
	 * thread; volatile lets draw see the new reference.
	 */
	private volatile ArrayList<RectF> mUnsignedRect = new ArrayList<RectF>();
	/**
	 * View-space field rectangles for this page, swapped in from updateVisibility's task on the UI
	 * thread.
	 */
	private ArrayList<RectF> mFieldsRect = new ArrayList<RectF>();
	

	private float mPageWidth;
	private float mPageHeight;
	/**
	 * Page bounds at the time the search rectangles were last rescaled; updateVisibility scales
	 * them by the ratio of the current bounds to these.
	 */
	private RectF mSearchTextBounds;
	
	/**
	 * Factor from page units to zoom-1 view units; also the width multiplier for ink.
	 */
	private float mAspectRatio;
	
	
	private boolean isRenderNow = false;
	
	/**
	 * Half the side of the eraser square in zoom-1 units, so 10 gives a 20 × 20 square around the
	 * touch.
	 */
	private int mEraserWidth = 10;
	private Paint mEraserPaint;
	private Bitmap mPenTypeBitmap;
	
	/**
	 * Area erased during the current eraser gesture, in zoom-1 integer coordinates; reset on down
	 * and grown on move and up.
	 */
	Region region = new Region();
	
	public int mColor = Color.BLACK;
	public int mPenType = 0;
	public Bitmap mHandwritingBitmap;
	public float mMinWidth = 0.0f;
	/**
	 * Scales pressure into stroke width, and twice this value pads every dirty rect.
	 */
	public float mMaxWidth = 3.0f;
	private Paint mPaint = strokePaint();
	
    /**
     * Finished strokes not yet saved; their points are in zoom-1 bitmap coordinates.
     */
    public LinkedList<SPStrokeTimedPoint> mBezierStrokes = new LinkedList<SPStrokeTimedPoint>();
    private boolean mIsEmpty = true;
    public RectF mDirtyStrokeRect = new RectF();
	/**
	 * Zoom-1 bounding box of the ink, padded by 2 × mMaxWidth; saveHandwriting and getRelativeRect
	 * use it.
	 */
	private RectF mDirtyRect = new RectF();
	private float mLastWidth;
	private float mLastTouchX;
	private float mLastTouchY;
    /**
     * Ring buffer of the last four input points, indexed by mPointCount % 4.
     */
    private SPTimedPoint[] mWrithingPoints = new SPTimedPoint[4];
	
	
	private Canvas mHandwritingCanvas;
	
	/**
	 * Reusable curve and control-point objects, so that smoothing allocates nothing per point;
	 * calculateCurveControlPoints overwrites them on every call.
	 */
	private SPBezier mBezierCurve = new SPBezier(null, null, null, null);
	
    private SPTimedPoint mid1 = new SPTimedPoint(0, 0, 0, 0, 0);
    private SPTimedPoint mid2 = new SPTimedPoint(0, 0, 0, 0, 0);
    private SPTimedPoint centerMid = new SPTimedPoint(0, 0, 0, 0, 0);
    private SPTimedPoint ctrl1 = new SPTimedPoint(0, 0, 0, 0, 0);
    private SPTimedPoint ctrl2 = new SPTimedPoint(0, 0, 0, 0, 0);
    private SPControlTimedPoints ctrlPoints1 = new SPControlTimedPoints(ctrl1, ctrl2);
    private SPTimedPoint ctrl3 = new SPTimedPoint(0, 0, 0, 0, 0);
    private SPTimedPoint ctrl4 = new SPTimedPoint(0, 0, 0, 0, 0);
    private SPControlTimedPoints ctrlPoints2 = new SPControlTimedPoints(ctrl3, ctrl4);
	private SPStrokeTimedPoint mBezierStroke;
	/**
	 * Number of points fed to addPoint in the current stroke, counting the first point twice.
	 */
	private int mPointCount;
	/**
	 * Aspect ratio captured while drawing; dot widths are multiplied by it.
	 */
	private float mRealZoom = 1.0f;
	private Matrix mPageCTM;
	private Matrix mDevCTM;
	private float[] mMatrix = new float[9];
	
	/**
	 * Zoom at which field rects were last converted; starting at 0 means the first visible
	 * updateVisibility with a nonzero zoom converts them.
	 */
	float mZoom;
	
	private AsyncTask<Void, Void, Void> mRenderTask;
	
	public RectF mEraserRect = new RectF();
	private boolean isDeletePenPoint = false;
	private ArrayList<SPDeleteAnnotInfo> mAnnotInfos = new ArrayList<SPDeleteAnnotInfo>();
	

	/**
	 * The constructor builds every paint once. The tile node spans the unit rect (0,0,1,1), and
	 * for OFD documents the maximum pen width drops from 3 to 1.
	 */
	SPPageView(SPView documentView, int index, SPCacheBitmapTool cacheBitmapTool) {
		mFillPaint = fillPaint();
		mFillAlphaPaint = fillAlphaPaint();
		mHighlightPaint = highlightTextAlphaPaint();
		mNextTextHightlight = nextTextHightlight();
		mUnsignedPaint = fillUnsignedPaint();
		mEraserPaint = initEraserCanvas();
		
		mDocumentView = documentView;
		this.mIndex = index;
		
		mViewNode = new SPPageViewNode(documentView, new RectF(0, 0, 1, 1),
				this, 1, null, cacheBitmapTool);
        
        mZoom = 0;
        if(mDocumentView.mDocType == SPView.DocType.OFD){
        	mMaxWidth = 1.0f;
        }

	}
	
	public RectF getBounds() {
		return mBounds;
	}
	
	public RectF get1fBounds(){
		return this.fitBounds;
	}

	public float getPageHeight(float zoom) {
		return mPageHeight * mAspectRatio * zoom;
	}

	public float getPageWidth(float zoom) {
		return mPageWidth * mAspectRatio * zoom;
	}
	
	public int getTop() {
		return Math.round(mBounds.top);
	}
	
	public int getBottom() {
		return Math.round(mBounds.bottom);
	}
	
	public int getLeft() {
		return Math.round(mBounds.left);
	}
	
	public int getRight() {
		return Math.round(mBounds.right);
	}

	public void draw(Canvas canvas) {

		// Off-screen pages cancel any pending render and free the handwriting bitmap. The strokes
		// stay in mBezierStrokes, so a later visible draw renders them again.
		if (!isVisible()) {
			if(mRenderTask != null && mRenderTask.getStatus() != AsyncTask.Status.FINISHED){
				Log.i(LOG_TAG, "====test draw renderTask cancel");
				mRenderTask.cancel(false);
			}
			
			// Synchronized on this page, as renderHandwritingBitmap is, so the bitmap is not
			// recycled while a render is drawing into it.
			synchronized (this) {
				if(this.mHandwritingBitmap != null){
					mHandwritingBitmap.recycle();
					mHandwritingCanvas = null;
					this.mHandwritingBitmap = null;
					System.gc();
				}
			}
			return;
		}
		
		// White page background first; the tile node draws over it.
		canvas.drawRect(mBounds, mFillPaint);
        mViewNode.draw(canvas);
		int index = mIndex;
		if(mDocumentView.isHighLightField){
			// Field rects are drawn only when the view has fields for this page; the list itself
			// was converted in updateVisibility.
			if(mDocumentView.mFieldsRect.containsKey(index)){
				for(int j=0;j<mFieldsRect.size();j++) {
					RectF rc = mFieldsRect.get(j);
					canvas.drawRect(rc, mFillAlphaPaint);
				}
			}
			
			// Reads the volatile reference once, so the loop walks one consistent list even if a
			// background thread swaps in a new one.
			ArrayList<RectF> unsignedRect = mUnsignedRect;
			for(int j=0; j<unsignedRect.size(); j++)
			{
				RectF rc = unsignedRect.get(j);
				
				canvas.drawRect(rc, mFillAlphaPaint);
				// Draws a fixed label at the rect's bottom-left baseline in red bold 10-pixel
				// text.
				canvas.drawText("\u5728\u6b64\u5904\u7b7e\u540d", rc.left, rc.bottom, mUnsignedPaint);
				
				// The dashed effect is set only for the border and removed right after, so the
				// next iteration's text is drawn solid.
				DashPathEffect effects = new DashPathEffect(new float[]{5,5,5,5},1);
				mUnsignedPaint.setPathEffect(effects);
				canvas.drawRect(rc, mUnsignedPaint);
				mUnsignedPaint.setPathEffect(null);
			}
		}
		
		// The bitmap is held at zoom-1 size and is scaled by the view zoom at the page's top-left.
		// For example, at zoom 2 a 600 × 800 bitmap covers 1200 × 1600 view pixels.
		if(mHandwritingBitmap != null){
			float scale = mDocumentView.getZoom();
			if(scale != 1.0f){
				Log.i(LOG_TAG, "====test draw scale bitmap " + mIndex);
				Log.i(LOG_TAG, "====test draw scale bitmap " + mDocumentView.getZoom());
				Matrix matrix = new Matrix();
				matrix.setScale(scale, scale);
				matrix.postTranslate(mBounds.left, mBounds.top);
				
				canvas.drawBitmap(mHandwritingBitmap, matrix, null);
				Log.i(LOG_TAG, "====test draw scale bitmap");
			}else{
				canvas.drawBitmap(mHandwritingBitmap, mBounds.left, mBounds.top, null);
				Log.i(LOG_TAG, "====test draw normal bitmap");
			}
      	}else if(mBezierStrokes.size() != 0 && (mRenderTask == null || mRenderTask.getStatus() == AsyncTask.Status.FINISHED)){
    		mRenderTask = new AsyncTask<Void, Void, Void>()
    		{

    			@Override
    			protected Void doInBackground(Void... params) {
    				Log.i(LOG_TAG, "====test draw renderTask doInBackground");
    				renderHandwritingBitmap();
    				return null;
    			}
    			
    			@Override
                protected void onPostExecute(Void result) {
    				super.onPostExecute(result);
    				mDocumentView.invalidate();
                }
    			
    			@Override
                protected void onCancelled() {
    				super.onCancelled();
    				mDocumentView.invalidate();
                }
    			
    		};
    		mRenderTask.execute();
    	}
		
		// Search hits use the view's highlight color at alpha 50 when one is set, otherwise the
		// default green at alpha 80.
		if(mDocumentView.mSearchTextRect.containsKey(index)){
	        if(mDocumentView.highLightColor!=0){
	            int r = Color.red(mDocumentView.highLightColor);
	            int g = Color.green(mDocumentView.highLightColor);
	            int b = Color.blue(mDocumentView.highLightColor);
	            mHighlightPaint.setARGB(50, r, g, b);
	        }
			ArrayList<RectF> rects = mDocumentView.mSearchTextRect.get(index);
			int size = rects.size();
			for(int i =0; i < size; i ++){
				RectF rc = rects.get(i);
				canvas.drawRect(rc, mHighlightPaint);
			}
		}
		
		// The current match is drawn at alpha 100, stronger than the other hits.
		if(mDocumentView.mCurrRect != null){
		    if(mDocumentView.highLightColor!=0){
	            int r = Color.red(mDocumentView.highLightColor);
	            int g = Color.green(mDocumentView.highLightColor);
	            int b = Color.blue(mDocumentView.highLightColor);
	            mNextTextHightlight.setARGB(100, r, g, b);
	        }
			canvas.drawRect(mDocumentView.mCurrRect, mNextTextHightlight);
		}
		
    }

	/**
	 * With DST_IN, the destination keeps its color scaled by the source alpha; alpha 0 therefore
	 * clears every pixel this paint covers.
	 */
	private Paint initEraserCanvas() {
		Paint p = new Paint();
    	p.setAlpha(0);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        p.setAntiAlias(true);
        p.setDither(true);
        p.setStyle(Paint.Style.FILL);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeWidth(10);
        
		return p;
	}
	
	/**
	 * Runs while fields initialise, when mColor is black and mPenType is 0, so the initial paint
	 * is opaque black with round caps and joins.
	 */
	private Paint strokePaint() {
		Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(mColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		switch(this.mPenType){
		case 0:
			mPaint.setAlpha(255);
			break;
		case 1:
			mPaint.setAlpha(100);
			break;
		case 2:
			mPaint.setAlpha(200);
			break;
		case 3:
			mPaint.setAlpha(200);
			break;
		default:
			break;
		}
        
        return mPaint;
    }
	
	private Paint nextTextHightlight(){
		Paint paint = new Paint();
        paint.setARGB(100, 34, 132, 34);
        paint.setStyle(Paint.Style.FILL);
        
        return paint;
	}
	
	private Paint highlightTextAlphaPaint() {
        Paint highlightPaint = new Paint();
        highlightPaint.setARGB(80, 49, 206, 49);
        highlightPaint.setStyle(Paint.Style.FILL);
        
        return highlightPaint;
    }
	
	private Paint fillPaint() {
		Paint fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        
        return fillPaint;
    }
	
	private Paint fillAlphaPaint() {
		Paint FillAlphaPaint = new Paint();
		FillAlphaPaint.setARGB(50, 105, 158, 255);
		FillAlphaPaint.setStyle(Paint.Style.FILL);
        
        return FillAlphaPaint;
    }
	
	private Paint fillUnsignedPaint() {
		Paint fillUnsignedPaint = new Paint();
		fillUnsignedPaint.setColor(Color.RED);
		fillUnsignedPaint.setTextSize(10);
		fillUnsignedPaint.setTypeface(Typeface.DEFAULT_BOLD);
		fillUnsignedPaint.setStyle(Paint.Style.STROKE);
        
        return fillUnsignedPaint;
    }
	
	public float getAspectRatio() {
		return mAspectRatio;
	}
	
	public void setAspectRatio(float aspectRatio) {		
		if (mAspectRatio != aspectRatio) {
			mAspectRatio = aspectRatio;
		}
	}

	/**
	 * A page is visible when its current bounds intersect the view's visible rect.
	 */
	public boolean isVisible() {
		return RectF.intersects(mDocumentView.getViewRect(), mBounds);
	}

	/**
	 * Stores the zoomed bounds and derives fitBounds. Page 0 is pinned to the origin. Other pages
	 * remove their accumulated gap before dividing by zoom and add it back after; for example, at
	 * zoom 2, index 3 (gap 15) and top 1615, the result is (1615 − 15) / 2 + 15 = 815.
	 */
	void setBounds(RectF pageBounds) {
		mBounds = pageBounds;
		if(mDocumentView.getZoom() == 1.0){
			fitBounds = pageBounds;
		}else{
			// Map the zoomed bounds back to zoom 1, keeping the fixed gap between pages unscaled
			float zoom = mDocumentView.getZoom();
			float left;
			float top;
			float right;
			float bottom;
			if(mIndex == 0){
				left = 0;
				top = 0;
				right = mBounds.right / zoom;
				bottom = mBounds.bottom / zoom;
			}else{
				int gap = GAP * mIndex;
				left = mBounds.left / zoom;
				top = (mBounds.top - gap)/zoom + gap;
				right = mBounds.right / zoom;
				bottom = (mBounds.bottom - gap)/zoom + gap;
			}
			fitBounds =	 new RectF(left, top, right, bottom);
		}
		// The tile node derives its geometry from the page bounds, so it must be told after every
		// change.
		mViewNode.invalidateNodeBounds();
	}
	
	void setPageSize(float w, float h) {
		mPageWidth = w;
		mPageHeight = h;
	}
	
	public float getPageActWidth() {
		return mPageWidth;
	}
	
	public float getPageActHeight() {
		return mPageHeight;
	}
	
	/**
	 * Reconverts field and unsigned-field rects only when the page is visible and the zoom has
	 * changed since the last conversion. mFieldsRect is cleared at once so stale rects are not
	 * drawn. The background task fills a private list, and onPostExecute installs it on the UI
	 * thread.
	 */
	public void updateVisibility() {
		mViewNode.updateVisibility();
		
		if (isVisible() && mZoom != mDocumentView.getZoom()) {			
			mFieldsRect.clear();	
			mZoom = mDocumentView.getZoom();
			AsyncTask<Void, Void, Void> coodConvter = new AsyncTask<Void, Void, Void>()
			{
				private final ArrayList<RectF> fields = new ArrayList<RectF>();

				@Override
				protected Void doInBackground(Void... params) {
					int j;
					if(mDocumentView.isHighLightField){
						// Rebuilds the unsigned-field rects on this background thread; the
						// volatile swap makes them visible to draw.
						setNeedsRepaintUnsignedRect();
						
						if(mDocumentView.mFieldsRect.containsKey(mIndex)){
							ArrayList<SPRect> rcs = mDocumentView.mFieldsRect.get(mIndex);
							for(j = 0; j < rcs.size(); j++) {
								SPRect rc = rcs.get(j);
								// (llx, ury) and (urx, lly) are the top-left and bottom-right
								// corners, because user space has y pointing up while view space
								// has y pointing down.
								mPoints[0][0] = rc.llx;
								mPoints[0][1] = rc.ury;
								mPoints[1][0] = rc.urx;
								mPoints[1][1] = rc.lly;
								
								mDocumentView.coordinateUserToView(mIndex, mPoints[0]);
								mDocumentView.coordinateUserToView(mIndex, mPoints[1]);
								
								RectF viewRC = new RectF();
								viewRC.set(mPoints[0][0], mPoints[0][1], mPoints[1][0], mPoints[1][1]);
								fields.add(viewRC);
							}
						}
					}
								
					if(mDocumentView.mSearchTextRect.containsKey(mIndex)){
						ArrayList<RectF> rcs = mDocumentView.mSearchTextRect.get(mIndex);
						// On first use the search rects are taken as laid out at zoom-1 bounds.
						// Each one is scaled in place by the ratio of the current right and bottom
						// to the previous ones; for example, a previous right of 600 and a current
						// right of 1200 double every x.
						if(mSearchTextBounds == null){
							mSearchTextBounds = fitBounds;
						}
						float widthScale = mBounds.right / mSearchTextBounds.right;
						float heightScale = mBounds.bottom / mSearchTextBounds.bottom;
						if(widthScale != 1.0f && heightScale != 1.0f){
							for(RectF rc: rcs){
								rc.left = rc.left * widthScale;
								rc.top = rc.top * heightScale;
								rc.right = rc.right * widthScale;
								rc.bottom = rc.bottom * heightScale;
							}
						}
						// Remembers these bounds as the base for the next rescale.
						mSearchTextBounds = mBounds;
					}
					
					return null;
				}
				
				@Override
	            protected void onPostExecute(Void result) {
    				super.onPostExecute(result);
    				SPPageView.this.mFieldsRect = fields;
    				SPPageView.this.invalidate();
				}
			 };
			 coodConvter.execute();

		}
	}
	
	public void invalidate() {
		mViewNode.invalidate();
	}
	
	/**
	 * Resets the point count so addPoint seeds its ring buffer. Coordinates are made relative to
	 * the page's top-left but stay at the current zoom; addBezier divides them by the zoom later.
	 */
	public void touch_down(float evX, float evY, float evP, int toolType, SPTimedPoint point){
		mPointCount = 0;
		
		float actEvX = evX - mBounds.left;
		float actEvY = evY - mBounds.top;
		
		mLastTouchX = actEvX;
		mLastTouchY = actEvY;
		
    	mBezierStroke = new SPStrokeTimedPoint();
    	mBezierStroke.setStrokeColor(this.mColor);
    	mBezierStroke.setPenType(this.mPenType);
    	
        SPTimedPoint point1 = new SPTimedPoint(actEvX, actEvY, evP, 0, toolType);
    	switch(this.mPenType){
		case 0:
			break;
		case 1:
			// A pen-type bitmap is loaded only while none is cached.
			if(mPenTypeBitmap == null){
				mPenTypeBitmap = mDocumentView.getBitmapByStream("mb");
			}
			break;
		case 2:
			if(mPenTypeBitmap == null){
				mPenTypeBitmap = mDocumentView.getBitmapByStream("qb");
			}
			break;
		case 3:
			break;
		default:
			break;
		}
    	
		addPoint(point1);
        // The dirty rect is seeded only when no ink exists yet. For example, a touch at (100, 200)
        // at zoom 2 with width 3 gives x 44..56 and y 94..106.
        if(mIsEmpty){
            mDirtyRect.left = (float) (actEvX / mDocumentView.getZoom()) - mMaxWidth * 2;
            mDirtyRect.top = (float) (actEvY / mDocumentView.getZoom()) - mMaxWidth * 2;
            mDirtyRect.right = (float) (actEvX / mDocumentView.getZoom()) + mMaxWidth * 2;
            mDirtyRect.bottom = (float) (actEvY / mDocumentView.getZoom()) + mMaxWidth * 2;
        }
        setIsEmpty(false);
    }
    
	/**
	 * Replays the historical samples batched in the MotionEvent in order before the current point,
	 * so fast strokes keep every sample. Historical coordinates get the scroll offsets added so
	 * they match evX and evY.
	 */
	public void touch_move(float evX, float evY, float evP, int toolType, SPTimedPoint point, MotionEvent event, int scrollX, int scrollY){
    	 	
    	float actEvX = evX - mBounds.left;
		float actEvY = evY - mBounds.top;
		
		resetDirtyRect((float) (actEvX / mDocumentView.getZoom()), (float) (actEvY / mDocumentView.getZoom()));
		
		int N = event.getHistorySize();
        for (int i = 0; i < N; i++) {
            float eventHX = event.getHistoricalX(i) + scrollX;
    		float eventHY = event.getHistoricalY(i) + scrollY;
    		float eventHP = event.getHistoricalPressure(i);
            
            expandDirtyRect(eventHX - mBounds.left, eventHY - mBounds.top);
            SPTimedPoint point1 = new SPTimedPoint(eventHX - mBounds.left, eventHY - mBounds.top, eventHP, 2, toolType);
            addPoint(point1);
        }
        
        SPTimedPoint point2 = new SPTimedPoint(actEvX, actEvY, evP, 2, toolType);
		addPoint(point2);
	}
	
    /**
     * Adds the final point and files the stroke. mBezierStroke becomes null, so the next stroke
     * needs a new touch_down.
     */
    public void touch_up(float evX, float evY, float evP, int toolType, SPTimedPoint point){

    	float actEvX = evX - mBounds.left;
		float actEvY = evY - mBounds.top;
		
        resetDirtyRect((float) (actEvX / mDocumentView.getZoom()), (float) (actEvY / mDocumentView.getZoom()));
        SPTimedPoint point1 = new SPTimedPoint(actEvX, actEvY, evP, 2, toolType);
        addPoint(point1);
        
        this.mBezierStrokes.add(mBezierStroke);
        mBezierStroke = null;
    }

    /**
     * With unsaved strokes present, the eraser clears pixels in the handwriting bitmap; otherwise,
     * on PDF pages, it removes pen points from a stamp under the finger. Region.set starts a new
     * erased area for this gesture.
     */
    public void eraserTouchDown(float evX, float evY, MotionEvent ev) {
    	if(mBezierStrokes != null && mBezierStrokes.size() != 0){
	    	evX = evX - mBounds.left;
	    	evY = evY - mBounds.top;
	    	
	    	evX = (float) (evX / mDocumentView.getZoom());
	    	evY = (float) (evY / mDocumentView.getZoom());
	    	
			region.set((int)evX - mEraserWidth, (int)evY - mEraserWidth, (int)evX + mEraserWidth, (int)evY + mEraserWidth);
			
			if(mHandwritingCanvas != null){
				RegionIterator iter = new RegionIterator(region);
				Rect r = new Rect();
				
				while(iter.next(r)){
					r.set(r.left, r.top, r.right, r.bottom);
					mHandwritingCanvas.drawRect(r, mEraserPaint);
				}
			}
		}else{
			if(mDocumentView.mDocType != SPView.DocType.PDF){
				return;
			}
			
			// The stamp lookup and point deletion take the raw event coordinates, not
			// page-relative ones.
			PointF point = new PointF(ev.getX(), ev.getY());
			SPAnnotation annot = mDocumentView.stampAnnotationOnTouch(point);
			if(annot != null && annot.getType() == SPAnnotSubtype.SP_ANNOT_STAMP.ordinal()){
				// A result of 0 means points were removed and the stamp stays; -1 means the stamp
				// is removed entirely; a stamp whose title does not match the user is left
				// untouched.
				int i = deleteAnnotPenPoint(annot, point.x, point.y, 5);
				System.out.println("====eraser down i:" + i);
				if(i == 0){
					annot.updatePenPoint();
					mDocumentView.getDocument().refreshPage(mIndex, false);
					mDocumentView.refresh(mIndex);
				}else if(i == -1){
					annot.delete();
					mDocumentView.getDocument().refreshPage(mIndex, false);
					mDocumentView.refresh(mIndex);
				}
			}
		}
    }
    
    public void eraserTouchMove(float evX, float evY, MotionEvent ev, float scrollY) {
    	if(mBezierStrokes != null && mBezierStrokes.size() != 0){
	    	evX = evX - mBounds.left;
	    	evY = evY - mBounds.top;
	    	
	    	evX = (float) (evX / mDocumentView.getZoom());
	    	evY = (float) (evY / mDocumentView.getZoom());
	    	
			// UNION grows the erased area with each move, and every rect in the region is cleared
			// again.
			region.op((int)evX - mEraserWidth, (int)evY - mEraserWidth, (int)evX + mEraserWidth, (int)evY + mEraserWidth, Region.Op.UNION);
			
			if(mHandwritingCanvas != null){
				RegionIterator iter = new RegionIterator(region);
				Rect r = new Rect();
				
				while(iter.next(r)){
					r.set(r.left, r.top, r.right, r.bottom);
					mHandwritingCanvas.drawRect(r, mEraserPaint);
				}
			}
    	}else{
    		if(mDocumentView.mDocType != SPView.DocType.PDF){
				return;
			}
    		
    		PointF point = new PointF(ev.getX(), ev.getY());
			SPAnnotation annot = mDocumentView.stampAnnotationOnTouch(point);
			if(annot != null && annot.getType() == SPAnnotSubtype.SP_ANNOT_STAMP.ordinal()){
				int i = deleteAnnotPenPoint(annot, point.x, point.y, 5);
				System.out.println("====eraser move i:" + i);
				if(i == 0){
					annot.updatePenPoint();
					mDocumentView.getDocument().refreshPage(mIndex, false);
					mDocumentView.refresh(mIndex);
				}else if(i == -1){
					annot.delete();
					mDocumentView.getDocument().refreshPage(mIndex, false);
					mDocumentView.refresh(mIndex);
				}
			}
    	}
	}
    
    public void eraserTouchUp(float evX, float evY, MotionEvent ev) {
    	if(mBezierStrokes != null && mBezierStrokes.size() != 0){
	    	evX = evX - mBounds.left;
	    	evY = evY - mBounds.top;
	    	
	    	evX = (float) (evX / mDocumentView.getZoom());
	    	evY = (float) (evY / mDocumentView.getZoom());
	    	
			region.op((int)evX - mEraserWidth, (int)evY - mEraserWidth, (int)evX + mEraserWidth, (int)evY + mEraserWidth, Region.Op.UNION);
			
			if(mHandwritingCanvas != null){
				RegionIterator iter = new RegionIterator(region);
				Rect r = new Rect();
				
				while(iter.next(r)){
					r.set(r.left, r.top, r.right, r.bottom);
					mHandwritingCanvas.drawRect(r, mEraserPaint);
				}
			}
			
			// Drop every stroke that has at least one point inside the erased region
			boolean hasPoint = false;
			for(Iterator<SPStrokeTimedPoint> it = mBezierStrokes.iterator(); it.hasNext(); ){
				SPStrokeTimedPoint strokeTimedPoint = it.next();
				LinkedList<SPTimedPoint> timedPoints = strokeTimedPoint.getTimedPoints();
				for(SPTimedPoint timedPoint: timedPoints){
					if(region.contains((int) timedPoint.x, (int) timedPoint.y)){
						hasPoint = true;
						break;
					}
				}
				if(hasPoint){
					it.remove();
				}
				hasPoint = false;
			}
			
			// The bitmap is discarded and rebuilt on this thread from the remaining strokes, so
			// whole removed strokes disappear, not only the cleared pixels.
			if(mHandwritingBitmap != null){
				mHandwritingBitmap.recycle();
				mHandwritingBitmap = null;
				mHandwritingCanvas = null;
			}
			renderHandwritingBitmap();
		}else{
			if(mDocumentView.mDocType != SPView.DocType.PDF){
				return;
			}
			
			PointF point = new PointF(ev.getX(), ev.getY());
			SPAnnotation annot = mDocumentView.stampAnnotationOnTouch(point);
			if(annot != null && annot.getType() == SPAnnotSubtype.SP_ANNOT_STAMP.ordinal()){
				int i = deleteAnnotPenPoint(annot, point.x, point.y, 5);
				System.out.println("====eraser up i:" + i);
				if(i == 0){
					annot.updatePenPoint();
					mDocumentView.getDocument().refreshPage(mIndex, false);
					mDocumentView.refresh(mIndex);
				}else if(i == -1){
					annot.delete();
					mDocumentView.getDocument().refreshPage(mIndex, false);
					mDocumentView.refresh(mIndex);
				}
			}
		}
    }

	/**
	 * The first point fills slots 0 and 1 and jumps the count to 2, so it acts as its own
	 * predecessor. Each curve is built once the point after its end arrives; it runs from the
	 * second-to-last to the last stored point. Trace: the third call builds the curve from slot 1
	 * to slot 2, which is from the first point to the second.
	 */
	public void addPoint(SPTimedPoint newPoint) {
		
		if (mPointCount == 0) {
			mWrithingPoints[1] = newPoint;
            mWrithingPoints[0] = newPoint;
            mPointCount += 2;
        } else {
            mWrithingPoints[mPointCount % 4] = newPoint;
            
            if (mPointCount >= 3) {
            	// c2 is the incoming control point from the previous triple, and c3 is the
            	// outgoing control point from the current triple, so the curve is
            	// tangent-continuous at both ends.
            	SPControlTimedPoints tmp = calculateCurveControlPoints(ctrlPoints1, mWrithingPoints[(mPointCount - 3) % 4],
                        mWrithingPoints[(mPointCount - 2) % 4], mWrithingPoints[(mPointCount - 1) % 4]);
                SPTimedPoint c2 = tmp.c2;
                tmp = calculateCurveControlPoints(ctrlPoints2, mWrithingPoints[(mPointCount - 2) % 4],
                        mWrithingPoints[(mPointCount - 1) % 4], mWrithingPoints[(mPointCount - 0) % 4]);
                SPTimedPoint c3 = tmp.c1;
                mBezierCurve.update(mWrithingPoints[(mPointCount - 2) % 4], c2, c3, mWrithingPoints[(mPointCount - 1) % 4]);
                
                // End width is pressure times the maximum width; for example, pressure 0.5 with
                // width 3 gives 1.5.
                float newWidth = (mBezierCurve.endPoint.p) * mMaxWidth;
                
                addBezier(mBezierCurve, mLastWidth, newWidth);
                
                mLastWidth = newWidth;
			}
			mPointCount++;
		}
	}
	
	/**
	 * Samples floor(curve length) points at t = i / steps; a length of 7.6 gives 7 dots at t = 0,
	 * 1/7 … 6/7. Each dot is divided by the zoom into bitmap space, drawn with linearly
	 * interpolated width times mRealZoom, and appended to the current stroke.
	 */
	private void addBezier(SPBezier curve, float startWidth, float endWidth) {
		System.out.println("====width last: " + startWidth);
		System.out.println("====width new: " + endWidth);
		ensureSignatureBitmap();
		
		float originalWidth = mPaint.getStrokeWidth() / this.mRealZoom;
		
        float widthDelta = endWidth - startWidth;
        float drawSteps = (float) Math.floor(curve.length());
        
        // The first point of a stroke is recorded with a = 0; saveHandwriting starts a new subpath
        // at points whose a is 0.
        if(mBezierStroke.getTimedPoints().size() <= 0){
        	mRealZoom = getAspectRatio();
        	mBezierStroke.add(new SPTimedPoint((float)(curve.startPoint.x / mDocumentView.getZoom()), (float)(curve.startPoint.y / mDocumentView.getZoom()), endWidth, 0, 2));
        }
        
        // A curve shorter than one unit still leaves a single dot at its end, so taps and very
        // slow moves are visible.
        if(Float.compare(drawSteps, 0) == 0){
        	float x2 = (float) (curve.endPoint.x / mDocumentView.getZoom());
            float y2 = (float) (curve.endPoint.y / mDocumentView.getZoom());
            
            drawPoint(x2, y2, mRealZoom * endWidth, mPenType);
            Log.i(LOG_TAG, "====test addBezier x&y:(" + x2 + ", " + y2 + ")");
            mRealZoom = getAspectRatio();
            expandDirtyRect(x2, y2);
            mBezierStroke.add(new SPTimedPoint(x2, y2, startWidth, 2, 2));
        }
        
        for (int i = 0; i < drawSteps; i++) {
            float t = ((float) i) / drawSteps;

            float x = (float) curve.point(t, curve.startPoint.x, curve.control1.x, curve.control2.x, curve.endPoint.x);
            float y = (float) curve.point(t, curve.startPoint.y, curve.control1.y, curve.control2.y, curve.endPoint.y);
            
            float x2 = (float) (x / mDocumentView.getZoom());
            float y2 = (float) (y / mDocumentView.getZoom());
            
            drawPoint(x2, y2, (startWidth + t * widthDelta) * mRealZoom, mPenType);
            mRealZoom = getAspectRatio();
            Log.i(LOG_TAG, "====test addBezier x&y:(" + x2 + ", " + y2 + ")");
           
            // The first and last samples carry the endpoints' a values, and interior samples use
            // 2.
            if(i == 0){
            	mBezierStroke.add(new SPTimedPoint(x2, y2, startWidth + t * widthDelta, curve.startPoint.a, 2));
            }else if(i == drawSteps - 1){
            	mBezierStroke.add(new SPTimedPoint(x2, y2, startWidth + t * widthDelta, curve.endPoint.a, 2));
            }else{
            	mBezierStroke.add(new SPTimedPoint(x2, y2, startWidth + t * widthDelta, 2, 2));
            }
            expandDirtyRect(x2, y2);
        }
		mPaint.setStrokeWidth(originalWidth * mRealZoom);
	}
	
	/**
	 * Rebuilds the bitmap from scratch out of the recorded strokes, and recomputes mDirtyRect from
	 * every point padded by 2 × mMaxWidth. It checks for cancellation before each point and puts
	 * back the caller's pen color on every exit.
	 */
	private synchronized void renderHandwritingBitmap(){
        Log.i(LOG_TAG, "====test render fun bounds");
        if(this.mHandwritingBitmap != null){
			mHandwritingBitmap.recycle();
			mHandwritingBitmap = null;
			System.gc();
			Runtime.getRuntime().gc();
			Log.i(LOG_TAG, "====test render fun bitmap recycle");
        }
        
        ensureSignatureBitmap();
        
        mDirtyRect.setEmpty();
        
        boolean bFirst = true;
        int penColorBefore = this.mColor;
        
        if(mBezierStrokes.size() == 0)
        	setIsEmpty(true);
        
        for(SPStrokeTimedPoint strokeTimedPoint: mBezierStrokes){
        	LinkedList<SPTimedPoint> timedPoints = strokeTimedPoint.getTimedPoints();
        	for(SPTimedPoint timedPoint: timedPoints){
        		if(mRenderTask != null && mRenderTask.isCancelled()){
        			 Log.i(LOG_TAG, "====test render fun task cancel");
        			 setPenColor(penColorBefore);
        			 return;
        		}
                int penType = strokeTimedPoint.getPenType();
                int penColor = strokeTimedPoint.getStrokeColor();
                setPenColor(penColor);
        		drawPoint(timedPoint.x, timedPoint.y, timedPoint.p * getAspectRatio(), penType);
        		Log.i(LOG_TAG, "====test render fun draw point");
        		
        		if(!bFirst){
        			mDirtyRect.left = Math.min(mDirtyRect.left, timedPoint.x - this.mMaxWidth * 2);
        			mDirtyRect.top = Math.min(mDirtyRect.top, timedPoint.y - this.mMaxWidth * 2);
        			mDirtyRect.right = Math.max(mDirtyRect.right, timedPoint.x + this.mMaxWidth * 2);
        			mDirtyRect.bottom = Math.max(mDirtyRect.bottom, timedPoint.y + this.mMaxWidth * 2);
        			Log.i(LOG_TAG, "====test render fun dirtyRect 1");
        		}else{
        			mDirtyRect.left = timedPoint.x - this.mMaxWidth * 2;
        			mDirtyRect.top = timedPoint.y - this.mMaxWidth * 2;
        			mDirtyRect.right = timedPoint.x + this.mMaxWidth * 2;
        			mDirtyRect.bottom = timedPoint.y + this.mMaxWidth * 2;
        			bFirst = false;
        			Log.i(LOG_TAG, "====test render fun dirtyRect 2");
        		}
        	}
        }
        setPenColor(penColorBefore);
        
	}

	/**
	 * Type 0 draws an opaque round dot. Type 1 stretches the pen bitmap over a square of side 2 ×
	 * width centred on the point at alpha 100. Types 2 and 3 only set the alpha.
	 */
	private void drawPoint(float x1, float y1, float strokeWidth, int penType) {
    	switch(penType){
		case 0:
			mPaint.setStrokeWidth(strokeWidth);
    		mPaint.setAlpha(255);
    		mHandwritingCanvas.drawPoint(x1, y1, mPaint);
			break;
		case 1:
			mPaint.setAlpha(100);
			if(this.mPenTypeBitmap != null){
				int bitmapWidth = this.mPenTypeBitmap.getWidth();
				int bitmapHeight = this.mPenTypeBitmap.getHeight();
        		RectF viewRectF = new RectF(x1 - strokeWidth, y1 - strokeWidth, x1 + strokeWidth, y1 + strokeWidth);
            	Rect bitmapRect = new Rect(0, 0, bitmapWidth, bitmapHeight);
    			mHandwritingCanvas.drawBitmap(this.mPenTypeBitmap, bitmapRect, viewRectF, mPaint);
			}
			break;
		case 2:
			mPaint.setAlpha(200);
			break;
		case 3:
			mPaint.setAlpha(200);
			break;
			
		}
    }

	/**
	 * Creates the bitmap only when none exists, at the truncated size of fitBounds, so setBounds
	 * must have run first.
	 */
	public void ensureSignatureBitmap() {
        if (mHandwritingBitmap == null) {
        	mHandwritingBitmap = Bitmap.createBitmap( (int)fitBounds.width(),(int)fitBounds.height(), Bitmap.Config.ARGB_8888 );
            mHandwritingCanvas = new Canvas(mHandwritingBitmap);
        }
    }
	
	public void setPenColor(int color) {
        setPenTypeColor(color);
    }
	
	/**
	 * Color 0 switches the paint to DST_OUT, which removes existing ink where it draws. Any other
	 * color draws black at alpha 100 with a SRC_ATOP color filter, so the visible hue comes from
	 * the filter.
	 */
	private void setPenTypeColor(int color){
		this.mColor = color;
    	if(color == 0){
    		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            mPaint.setColor(Color.BLACK);
        }else{
        	mPaint.setXfermode(null);
        	mPaint.setColor(Color.BLACK);
        	mPaint.setAlpha(100);
        	mPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        }
	}

    /**
     * Returns the index of the recorded entry whose annotation has the same object number, or -1
     * when none matches or none is recorded.
     */
    private int isSameAnnot(SPAnnotation annot){
    	int objNum = annot.getObjNumber();
    	if(this.mAnnotInfos.size() == 0){
    		return -1;
    	}
    	
    	for(int i = 0; i < this.mAnnotInfos.size(); i++){
    		if(this.mAnnotInfos.get(i).getAnnot().getObjNumber() == objNum){
    			return i;
    		}
    	}
    	
    	return -1;
    }
    
    /**
     * Deletes the annotation only when its title equals the current user name, ignoring case.
     */
    private void deleteAnnot(SPAnnotation annot){
		String annotTitle = annot.getTitle();
		String userName = mDocumentView.mUserName;
		if(annotTitle.equalsIgnoreCase(userName)){
			annot.delete();
		}
    }
    
    /**
     * Returns 1, which the eraser handlers ignore, when the title does not match the user.
     * Otherwise it returns the annotation's own result for a radius of 5.
     */
    private int deleteAnnotPenPoint(SPAnnotation annot, float x, float y, int penWidth){
		int i = 1;
		String annotTitle = annot.getTitle();
		String userName = mDocumentView.mUserName;
		if(annotTitle.equalsIgnoreCase(userName) ){
			i = annot.deletePenNearPoint(x, y, 5);
		}
		
		return i;
    }
    

	private void setIsEmpty(boolean newValue) {
        if (mIsEmpty != newValue) {
            mIsEmpty = newValue;
        }
    }

    /**
     * mDirtyStrokeRect is replaced by the span from the last touch-down point to this event, while
     * mDirtyRect only ever grows.
     */
    private void resetDirtyRect(float eventX, float eventY) {
        mDirtyStrokeRect.left = Math.min(mLastTouchX, eventX);
        mDirtyStrokeRect.right = Math.max(mLastTouchX, eventX);
        mDirtyStrokeRect.top = Math.min(mLastTouchY, eventY);
        mDirtyStrokeRect.bottom = Math.max(mLastTouchY, eventY);
        
        mDirtyRect.left = Math.min(mDirtyRect.left, eventX - this.mMaxWidth * 2);
        mDirtyRect.top = Math.min(mDirtyRect.top, eventY - this.mMaxWidth * 2);
        mDirtyRect.right = Math.max(mDirtyRect.right, eventX + this.mMaxWidth * 2);
        mDirtyRect.bottom = Math.max(mDirtyRect.bottom, eventY + this.mMaxWidth * 2);
    }

    /**
     * The else-if is sound as long as left ≤ right and top ≤ bottom, since a value cannot then lie
     * past both edges.
     */
    private void expandDirtyRect(float historicalX, float historicalY) {
        if (historicalX < mDirtyStrokeRect.left) {
            mDirtyStrokeRect.left = historicalX;
        } else if (historicalX > mDirtyStrokeRect.right) {
            mDirtyStrokeRect.right = historicalX;
        }
        if (historicalY < mDirtyStrokeRect.top) {
            mDirtyStrokeRect.top = historicalY;
        } else if (historicalY > mDirtyStrokeRect.bottom) {
            mDirtyStrokeRect.bottom = historicalY;
        }
    }
	
	/**
	 * Averages the two segment midpoints into a center split by the ratio of the segment lengths,
	 * then shifts both midpoints so the center lands on s2. Example: s1 (0,0), s2 (10,0), s3
	 * (10,10) give mid1 (5,0), mid2 (10,5), k = 0.5, center (7.5,2.5), shift (2.5,−2.5), c1
	 * (7.5,−2.5) and c2 (12.5,2.5). The result is written into ctps's shared points.
	 */
	public SPControlTimedPoints calculateCurveControlPoints(SPControlTimedPoints ctps, SPTimedPoint s1, SPTimedPoint s2, SPTimedPoint s3) {
        float dx1 = s1.x - s2.x;
        float dy1 = s1.y - s2.y;
        float dx2 = s2.x - s3.x;
        float dy2 = s2.y - s3.y;

        mid1.update((s1.x + s2.x) / 2.0f, (s1.y + s2.y) / 2.0f, (s1.p + s2.p) / 2.0f, (s1.timestamp + s2.timestamp) / 2,2,2);
        mid2.update((s2.x + s3.x) / 2.0f, (s2.y + s3.y) / 2.0f, (s2.p + s3.p) / 2.0f, (s2.timestamp + s3.timestamp) / 2,2,2);
        

        float l1 = (float) Math.sqrt(dx1 * dx1 + dy1 * dy1);
        float l2 = (float) Math.sqrt(dx2 * dx2 + dy2 * dy2);

        float dxm = (mid1.x - mid2.x);
        float dym = (mid1.y - mid2.y);
        float dpm = (mid1.p - mid2.p);
        float dtm = (mid1.timestamp - mid2.timestamp);
        float k = l2 / (l1 + l2);
        
        centerMid.update(mid2.x + dxm * k, mid2.y + dym * k, mid2.p + dpm * k, (long) (mid2.timestamp + dtm * k),2,2);
        
        float tx = s2.x - centerMid.x;
        float ty = s2.y - centerMid.y;
        float tp = s2.p - centerMid.p;
        float tt = s2.timestamp - centerMid.timestamp;

        ctps.c1.update(mid1.x + tx, mid1.y + ty, mid1.p + tp, (long) (mid1.timestamp + tt),2,2);
        ctps.c2.update(mid2.x + tx, mid2.y + ty, mid2.p + tp, (long) (mid2.timestamp + tt),2,2);
        
        return ctps;
	}
	
	/**
	 * Returns false when there are no strokes or no valid page index.
	 */
	public boolean saveHandwriting(String userName) {
	   	if(mBezierStrokes.size() == 0){
    		return false;
    	}
    			
    	if(mIndex < 0){
    		return false;
    	}
	

		StringBuilder stringBuilder = new StringBuilder("");
		
		
		float pw = getPenWidth();
		// The min corner takes the bottom and the max corner the top, because user space flips y.
		// The swaps below still force min ≤ max after conversion, whatever the rotation.
		PointF pointMinF = new PointF(mDirtyRect.left - pw*2, mDirtyRect.bottom + pw*2);
		PointF pointMaxF = new PointF(mDirtyRect.right + pw*2, mDirtyRect.top - 2*pw);
		System.out.println("====cvt before Dirty min:(" + pointMinF.x + ", " + pointMinF.y + ")");
		System.out.println("====cvt before Dirty max:(" + pointMaxF.x + ", " + pointMaxF.y + ")");
		cvtPoint(pointMinF);
		cvtPoint(pointMaxF);
		System.out.println("====cvt after Dirty min:(" + pointMinF.x + ", " + pointMinF.y + ")");
		System.out.println("====cvt after Dirty max:(" + pointMaxF.x + ", " + pointMaxF.y + ")");
		float fTmp;
		if(pointMinF.x > pointMaxF.x){
			fTmp = pointMinF.x;
			pointMinF.x = pointMaxF.x;
			pointMaxF.x = fTmp;
		}
		if(pointMinF.y > pointMaxF.y){
			fTmp = pointMinF.y;
			pointMinF.y = pointMaxF.y;
			pointMaxF.y = fTmp;
		}
		
		
		boolean bFirst = true;
		String strTmp = "";
		Log.d(LOG_TAG, "Save------1");
		try {
			for (SPStrokeTimedPoint strokeTimedPoint : mBezierStrokes) {
				int PenColor = strokeTimedPoint.getStrokeColor();
				// Channels become 0..1 with two decimals; for example, 0xFF3366 gives 1.00 0.20
				// 0.40, used for both stroke (RG) and fill (rg), with round join and cap.
				float r = (float) Color.red(PenColor) / 255.0f;
				float g = (float) Color.green(PenColor) / 255.0f;
				float b = (float) Color.blue(PenColor) / 255.0f;
				
				// Each stroke is wrapped in a q ... Q graphics state pair is opened here but only
				// one Q is appended at the end.
				stringBuilder.append("q\n");
				stringBuilder.append(SPTimedPoint.fastFormat(r, 2));
				stringBuilder.append(" ");
				stringBuilder.append(SPTimedPoint.fastFormat(g, 2));
				stringBuilder.append(" ");
				stringBuilder.append(SPTimedPoint.fastFormat(b,2));
				stringBuilder.append(" RG\n");
				stringBuilder.append(SPTimedPoint.fastFormat(r, 2));
				stringBuilder.append(" ");
				stringBuilder.append(SPTimedPoint.fastFormat(g, 2));
				stringBuilder.append(" ");
				stringBuilder.append(SPTimedPoint.fastFormat(b,2));
				stringBuilder.append(" rg\n 1 j 1 J\n");
				for (SPTimedPoint timedPoint : strokeTimedPoint.getTimedPoints()) {
					// A point with a = 0 closes any open path and starts a subpath with its own
					// width. A change of width mid-stroke ends the path at that point and restarts
					// it, and equal widths extend the path with a lineto.
					if (timedPoint.a == 0) {
						if (!bFirst) {
							stringBuilder.append("S f\n");
						}

						stringBuilder.append(timedPoint.sp);
						stringBuilder.append(" w\n");
						stringBuilder.append(timedPoint.scoor);
						stringBuilder.append(" m\n");
						strTmp = timedPoint.sp;
					} else {
						if (strTmp.compareTo(timedPoint.sp) != 0) {
							stringBuilder.append(timedPoint.scoor);
							stringBuilder.append(" l\nS f\n");
							stringBuilder.append(timedPoint.sp);
							stringBuilder.append(" w\n");
							stringBuilder.append(timedPoint.scoor);
							stringBuilder.append(" m\n");
							strTmp = timedPoint.sp;
						} else {
							stringBuilder.append(timedPoint.scoor);
							stringBuilder.append(" l\n");
						}
					}
					bFirst = false;
				}
				if (!bFirst) {
					stringBuilder.append("S f\n");
				}
				bFirst = true;
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return false;
		}

		stringBuilder.append("Q");


        Log.d(LOG_TAG, "Save------2");

		SPDocument doc = mDocumentView.getDocument();
		SPPage page = doc.getPages().getPage(mIndex);
		if (page != null) {

			// The stamp gets Multiply blending, the user name as title, a local-time creation
			// date, and the stream as its appearance over the converted box.
			SPAnnotation stamp = page.addAnnotation(SPAnnotSubtype.SP_ANNOT_STAMP);
			stamp.setBlendMode("Multiply");
			stamp.setTitle(userName);
			SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    String date = df.format(new Date());
		    stamp.setCreationDate(date);
			stamp.setFormApByAbsoluteCoordinate(pointMinF.x, pointMinF.y, pointMaxF.x, pointMaxF.y, stringBuilder.toString().getBytes());

			page.free();
			mDocumentView.getDocument().refreshPage(mIndex, false);
		}

        Log.d(LOG_TAG, "Save------3");

		// After a successful save the bitmap and strokes are dropped and the page returns to its
		// empty state.
		if (mHandwritingBitmap != null) {
			mHandwritingBitmap.recycle();
			mHandwritingCanvas = null;
			mHandwritingBitmap = null;
			System.gc();
		}

		if (mBezierStrokes.size() != 0) {
			mBezierStrokes.clear();
			mDirtyRect.setEmpty();
			setIsEmpty(true);
		}

		return true;
	}
	
	
	/**
	 * Returns null when there are no strokes or the file cannot be written. The crop comes from
	 * the live bitmap; otherwise the strokes are rendered synchronously and the temporary bitmap
	 * is freed afterwards.
	 */
	public SPHandwritingImageInfo saveBitmap(String filePath){
		SPHandwritingImageInfo handwritingImgInfo = null;
		RectF rect = null;
		Bitmap bitmap = null;
		if(mBezierStrokes.size() == 0){
    		return handwritingImgInfo;
    	}
		
		if(mHandwritingBitmap != null){
			rect = getRelativeRect();
			Log.i(LOG_TAG, "====saveBitmap1: x: " + rect.left + "y: " + rect.top + "width: "+ rect.width() + "height: " + rect.height());
			bitmap = Bitmap.createBitmap(mHandwritingBitmap, (int)rect.left, (int)rect.top, (int)rect.width(), (int)rect.height());
		}else if(mBezierStrokes.size() != 0){
			this.renderHandwritingBitmap();
			
			if(mHandwritingBitmap != null){
				rect = getRelativeRect();
				bitmap = Bitmap.createBitmap(mHandwritingBitmap, (int)rect.left, (int)rect.top, (int)rect.width(), (int)rect.height());
				
				mHandwritingBitmap.recycle();
				mHandwritingBitmap = null;
			}
		}
		
		if(bitmap != null){
			File file = new File(filePath);
			// An existing file is deleted first, and the JPEG (quality 75) is written only if the
			// path no longer exists.
			if(file.exists()){
				file.delete();
			}
			
			// Flatten the transparent handwriting onto a white background for JPEG output
			Bitmap outB = bitmap.copy( Bitmap.Config.ARGB_8888 , true);  
			Canvas canvas = new Canvas(outB);
			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap(bitmap, 0, 0, null);
			if(!file.exists()){	
				try {
					FileOutputStream fos = new FileOutputStream(file);
					if(outB != null){
						outB.compress(Bitmap.CompressFormat.JPEG, 75, fos);
						outB.recycle();
					}else{
						bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
						bitmap.recycle();
					}
						
				    fos.close();
				    handwritingImgInfo = new SPHandwritingImageInfo(filePath, rect);
				} catch (Exception e) {  
					e.printStackTrace();
			    }  
			}
		}
		
		return handwritingImgInfo;
	}

	public void setPenType(int type){
		this.mPenType = type;
	}
	
	public void setPenWidth(float fWidth){
		this.mMaxWidth = fWidth;
	}
	
	/**
	 * Clamps the dirty rect to the bitmap; for example, a left of −4 becomes 0 and a right past
	 * the width becomes the width.
	 */
	private RectF getRelativeRect(){
		RectF rect = new RectF();
		rect.left = Math.max(0, mDirtyRect.left);
		rect.top = Math.max(0, mDirtyRect.top);
		rect.right = Math.min(fitBounds.width(), mDirtyRect.right);
		rect.bottom = Math.min(fitBounds.height(), mDirtyRect.bottom);
		
		Log.i(LOG_TAG, "====mBounds:(" + mBounds.left + "," + mBounds.top + "," + mBounds.right + "," + mBounds.bottom + ")");
		Log.i(LOG_TAG, "====mDirtyRect:(" + mDirtyRect.left + "," + mDirtyRect.top + "," + mDirtyRect.right + "," + mDirtyRect.bottom + ")");
		Log.i(LOG_TAG, "====rect:(" + rect.left + "," + rect.top + "," + rect.right + "," + rect.bottom + ")");
		
		return rect;
	}
    
    /**
     * Resets the starting width to the midpoint of the minimum and maximum; with the defaults 0
     * and 3 that is 1.5.
     */
    public void clear() {
		for(SPStrokeTimedPoint strokeTimedPoint: mBezierStrokes){
			strokeTimedPoint.clear();
		}
		mBezierStrokes.clear();
    	mLastWidth = (this.mMinWidth + this.mMaxWidth)/2;
		
        if (mHandwritingBitmap != null) {
        	mHandwritingBitmap.recycle();
        	mHandwritingBitmap = null;
        }
        
        mDirtyRect.setEmpty();
        setIsEmpty(true);
    }
    
    /**
     * Converts each stored point to user space, keeping the zoom-1 coordinates and adding the
     * converted pair through update.
     */
    public void cvtCoorPoint(){
    	for(SPStrokeTimedPoint strokePoint: mBezierStrokes){
    		LinkedList<SPTimedPoint> points = strokePoint.getTimedPoints();
    		SPTimedPoint pt;
    		for(int i = 0; i < points.size(); i++){
    			pt = points.get(i);
    			PointF point = new PointF(pt.x, pt.y);
    			System.out.println("====cvt before p:(" + point.x + ", " + point.y + ")");
    			cvtPoint(point);
    			System.out.println("====cvt after p:(" + point.x + ", " + point.y + ")");
    			pt.update(pt.x, pt.y, pt.p, point.x, point.y, pt.a, pt.tool);
    		}
    	}
    }
    
    /**
     * Uses the aspect ratio as the device zoom with rotation 0. If the page fails to load, the
     * point is left unchanged.
     */
    private void cvtPoint(PointF pt){
    	float zoom = getAspectRatio()*1.0f;
    	float[] point = new float[2];
    	point[0] = pt.x;
    	point[1] = pt.y;
    	
    	SPPage page = mDocumentView.getDocument().getPages().getPage(mIndex);
    	if(page.load()){
			page.transformDevToPage(zoom, 0, point);
			page.transformPointPageToUser(point);
			pt.set(point[0], point[1]);
		}
    }
    
    /**
     * Builds the page matrix from the media box with y flipped and the page rotation negated, and
     * the device matrix from the zoomed page size. Both are then inverted so that they map view
     * coordinates back toward user space.
     */
    private void initTransformCTM() {
		SPRect mediaBox = mDocumentView.getDocument().getPageBounds(mIndex, SPBoxEnum.MEDIA);
		int rotate = (int) mDocumentView.getDocument().getPageRotate(mIndex);
		RectF rect = new RectF(mediaBox.llx, mediaBox.lly, mediaBox.urx, mediaBox.ury);
		mPageCTM = computerCTM(rect, 1.0f, -1.0f, -rotate);
		float realZoom = getAspectRatio() * mZoom;
		rect.set(0, 0, mBounds.width(), mBounds.height());
		mDevCTM = computerCTM(rect, realZoom, realZoom, 0);
		
		mPageCTM.invert(mPageCTM);
		mDevCTM.invert(mDevCTM);
	}
    
    /**
     * Rotates, then scales, then translates so the transformed rect's top-left sits at the origin.
     * mapRect overwrites the rect that was passed in.
     */
    Matrix computerCTM(RectF rect, float hdpi, float vdpi, int rotate) {
		Matrix ctm = new Matrix();
		Matrix ctm2 = new Matrix();
	
		ctm.postRotate(rotate);
		
		ctm2.postScale(hdpi, vdpi);
		ctm.postConcat(ctm2);
		
		ctm.mapRect(rect);
		ctm2.reset();
		ctm2.postTranslate(-rect.left, -rect.top);
		ctm.postConcat(ctm2);
		
		ctm2.reset();
		ctm2.postScale(1 / 1, 1 / 1);
		ctm.postConcat(ctm2);
		
		return ctm;
	}
    
    /**
     * Rebuilds both matrices on every call so they follow the current zoom and bounds; it always
     * returns true.
     */
    public boolean coordinateViewToUser(PointF pt) {
		initTransformCTM();
		transformDevToPage(pt);
		transformPageToUser(pt);
		
		return true;
	}
    
    /**
     * Applies only the affine part of the 3 × 3 matrix and ignores the perspective row.
     */
    public void transformPoint(Matrix m, PointF point, float x, float y) {
		m.getValues(mMatrix);
		point.x = mMatrix[0] * x + mMatrix[1] * y + mMatrix[2];
		point.y = mMatrix[3] * x + mMatrix[4] * y + mMatrix[5];
	}
    
	public void transformDevToPage(PointF point) {
		transformPoint(mDevCTM, point, point.x, point.y);
	}

	public void transformPageToUser(PointF point) {
		transformPoint(mPageCTM, point, point.x, point.y);
	}
	
	public int getPenType(){
		return mPenType;
	}
	
	public int getPenColor(){
		return mColor;
	}
	
	public float getPenWidth(){
		return mMaxWidth;
	}
	
	/**
	 * Only PDF documents have unsigned fields here. A fresh list is built and then swapped in
	 * whole, so draw never iterates a list that is still being filled.
	 */
	public void setNeedsRepaintUnsignedRect() {
		if (mDocumentView.mDocType == SPView.DocType.PDF) {
			ArrayList<RectF> unsignedRects = new ArrayList<RectF>();
			TreeMap<Integer, ArrayList<SPRect>> unsignedFields = mDocumentView.getDocument().getFields().getUnsignedFieldsRects(false);
			if (unsignedFields.containsKey(mIndex)) {
				ArrayList<SPRect> rcs = unsignedFields.get(mIndex);
				for (int j = 0; j < rcs.size(); j++) {
					SPRect rc = rcs.get(j);
					this.mPoints[0][0] = rc.llx;
					this.mPoints[0][1] = rc.ury;
					this.mPoints[1][0] = rc.urx;
					this.mPoints[1][1] = rc.lly;
					mDocumentView.coordinateUserToView(mIndex, this.mPoints[0]);
					mDocumentView.coordinateUserToView(mIndex, this.mPoints[1]);

					RectF viewRC = new RectF();
					viewRC.set(this.mPoints[0][0], this.mPoints[0][1],
							this.mPoints[1][0], this.mPoints[1][1]);
					unsignedRects.add(viewRC);
				}
			}
			this.mUnsignedRect = unsignedRects;
		}
	}
	
	/**
	 * Encodes the bitmap as PNG and then as single-line Base64; if an IOException is thrown, an
	 * empty string is returned.
	 */
	private String getBitmapString(Bitmap bitmap){
		StringBuffer string=new StringBuffer();        
	    ByteArrayOutputStream bStream = new ByteArrayOutputStream();        
	    try 
	    {                     
	    	bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);                     
	        bStream.flush();                 
	        bStream.close();                 
	        string.append(Base64.encodeToString(bStream.toByteArray(), Base64.NO_WRAP));        
	  
	    } 
	    catch (IOException e) 
	    {                 
	    	e.printStackTrace();            
	    }        
	    return string.toString();    
	}
}
