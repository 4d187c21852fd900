/*
 * Records freehand finger strokes drawn over an SPView and saves them as a red PDF ink annotation.
 * Each touch-down starts a new stroke, and moves add points once the finger has travelled at least
 * 2 pixels on either axis. onDraw smooths the strokes with quadratic curves. saveInk converts the
 * points into the user space of the page under the first point and writes them, and clearInk
 * discards them.
 */
package com.almetix.iapppdf.annotation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.sydanor.pdf.core.SPAnnotSubtype;
import com.sydanor.pdf.core.SPAnnotation;
import com.sydanor.pdf.core.SPPage;
import com.sydanor.pdf.viewer.SPView;

import java.util.ArrayList;
import java.util.Iterator;

public class SPInkView extends View {
	
	/**
	 * List of strokes, each a list of points in view coordinates; it stays null until the first
	 * touch and after clearInk.
	 */
	private  ArrayList<ArrayList<PointF>> mDrawing = null;

	private final Paint mPaint = strokePaint();
	
	private SPView mDocView = null;
	private float mLastX;
	private float mLastY;
	private static final float TOUCH_TOLERANCE = 2;

	public SPInkView(Context context,SPView docView) {
		super(context);
		mDocView = docView;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		super.onTouchEvent(ev);
		performClick();

		return doInkAnnotation(ev);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		showInkAnnotation(canvas);
	}

	private Paint strokePaint() {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setDither(true);
		p.setStrokeJoin(Paint.Join.ROUND);
		p.setStrokeCap(Paint.Cap.ROUND);
		// Dots for single-point strokes are drawn with this fill style; showInkAnnotation switches
		// the shared paint to stroke before drawing the path.
		p.setStyle(Paint.Style.FILL);
		p.setStrokeWidth(2);
		p.setColor(0xffff0000);
		
		return p;
	}
	
	protected boolean doInkAnnotation(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touch_start(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			touch_move(x, y);
			break;
		case MotionEvent.ACTION_UP:
			touch_up();
			break;
		}
		
		return true;
	}
	
	protected void showInkAnnotation(Canvas canvas) {
		if (mDrawing == null) {
			return;
		}

		Path path = new Path();
		Iterator<ArrayList<PointF>> it;
		for (it = mDrawing.iterator(); it.hasNext();) {
			ArrayList<PointF> arc = it.next();
			if (arc.size() >= 2) {
				Iterator<PointF> iit;
				iit = arc.iterator();
				PointF p = iit.next();
				float mX = p.x * 1;
				float mY = p.y * 1;
				path.moveTo(mX, mY);
				while (iit.hasNext()) {
					p = iit.next();
					float x = p.x * 1;
					float y = p.y * 1;
					// Each point acts as the control point and the curve ends at the midpoint to
					// the next, e.g. points (0,0) then (10,0) give quadTo(0,0,5,0) and a final
					// lineTo(10,0).
					path.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
					mX = x;
					mY = y;
				}
				path.lineTo(mX, mY);
			} else {
				PointF p = arc.get(0);
				canvas.drawCircle(p.x * 1, p.y * 1,
						5, mPaint);
			}
		}
		mPaint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, mPaint);
	}
	
	private void touch_start(float x, float y) {
		if (mDrawing == null)
			mDrawing = new ArrayList<ArrayList<PointF>>();
		ArrayList<PointF> arc = new ArrayList<PointF>();
		arc.add(new PointF(x, y));
		mDrawing.add(arc);
		mLastX = x;
		mLastY = y;
	}

	private void touch_move(float x, float y) {
		float dx = Math.abs(x - mLastX);
		float dy = Math.abs(y - mLastY);
		// Filters jitter: from (100,100), a move to (101,101) is ignored, but a move to (102,100)
		// is recorded.
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			// A move is only recorded after a touch-down has created a stroke.
			if (mDrawing != null && mDrawing.size() > 0) {
				ArrayList<PointF> arc = mDrawing.get((mDrawing.size() - 1));
				arc.add(new PointF(x, y));
				invalidate();
			}
			mLastX = x;
			mLastY = y;
		}
	}

	private void touch_up() {

	}

	public void clearInk() {
		mDrawing = null;
		invalidate();
	}
	
	public boolean saveInk() {
		
		if (mDrawing == null) {
			return false;
		}
		
		// The page is chosen from the first point of the first stroke, and every stroke is
		// converted for that page.
		PointF pt = mDrawing.get(0).get(0);
		int pageIndex = mDocView.pageIndexFromPoint(pt);
		if (pageIndex < 0) {
			return false;
		}

		int nCount = mDrawing.size();
		float[][] inkList = new float[nCount][];
		int counts[] = new int[nCount];
		for (int i = 0; i < nCount; i++) {
			ArrayList<PointF> arc = mDrawing.get(i);
			inkList[i] = new float[arc.size() * 2];
			counts[i] = arc.size();

			for (int j = 0, k = 0; j < arc.size(); j++) {
				pt = arc.get(j);
				// Converts the stored point itself, so mDrawing holds page coordinates after this
				// loop.
				mDocView.coordinateViewToUser(pageIndex, pt);
				// Points are flattened to x,y pairs with counts holding points per stroke, e.g. a
				// 3-point stroke gives 6 floats and a count of 3.
				inkList[i][k++] = pt.x;
				inkList[i][k++] = pt.y;
			}
		}
		
		SPPage page = mDocView.getDocument().getPages().getPage(pageIndex);
		if (page == null)
			return false;
		SPAnnotation ink = page
				.addAnnotation(SPAnnotSubtype.SP_ANNOT_INK);
		
		float[] color = {1.0f,0.0f,0.0f};
		ink.setColor(color);
		
		ink.setBorderWidth(2.0f);
		ink.setInkList(inkList,
				counts, nCount);
		
		ink.updateAppearance();
		page.free();
		mDocView.getDocument().refreshPage(pageIndex, false);
		mDocView.refresh(pageIndex);
		
		return true;
	}
}
