/*
 * Overlays a PDF page view with a full-size handwriting surface and a toolbar for confirm, undo,
 * redo, pen width, pen color and clear. On confirm, the drawn strokes become a PDF content stream,
 * which is stored as the appearance of a stamp annotation on the page. Pen color and width are
 * loaded from shared preferences at construction and written back whenever the user changes them.
 * The first point given to cvtCoor that lands on a page fixes the target page. initTransformCTM
 * then builds inverted device and page matrices, and coordinateViewToUser maps each later point
 * through the scroll offset and those two matrices.
 */
package com.almetix.iapppdf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydanor.pdf.core.SPAnnotSubtype;
import com.sydanor.pdf.core.SPAnnotation;
import com.sydanor.pdf.core.SPBoxEnum;
import com.sydanor.pdf.core.SPDocument;
import com.sydanor.pdf.core.SPPage;
import com.sydanor.pdf.core.SPRect;
import com.sydanor.pdf.handwriting.SPHandwritingView;
import com.sydanor.pdf.handwriting.SPStrokeTimedPoint;
import com.sydanor.pdf.handwriting.SPTimedPoint;
import com.sydanor.pdf.viewer.SPView;
import com.almetix.iapppdf.util.SPLayoutUtil;
import com.almetix.iapppdf.util.SPStringConstant;
import com.almetix.iapppdf.util.ToastUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Both children are laid out at this group's full size, with the toolbar added after the drawing
 * surface.
 */
public class SPHandwritingViews extends ViewGroup
{
	/**
	 * Called after the strokes are saved and both children have been removed from the layout.
	 */
	public interface OnClickOkListener
	{
		void onClickOk();
	}

	public static final String LOG_TAG = "SPHandwritingViews";
	private RelativeLayout mLayout;
	private Context mContext;
	private ImageButton mConfirmBtn;
	private ImageButton mUndoBtn;
	private ImageButton mRedoBtn;
	private ImageButton mBorderBtn;
	private ImageView mColorView;
	private int mPenViewColor = Color.BLACK;
	private ImageButton mDeleteBtn;

	private SPHandwritingView mHandwritingView;
	/**
	 * Inverted page matrix: maps top-down, unzoomed page coordinates to PDF user space.
	 */
	private Matrix mPageCTM;
	/**
	 * Inverted device matrix: divides zoomed page pixels by the page zoom.
	 */
	private Matrix mDevCTM;
	private RectF mPageBounds;
	/**
	 * Stays -1 until a converted point falls on a page; once it is set, later points reuse the
	 * same page and matrices.
	 */
	private int mPageIndex;

	/**
	 * Captured once in initTransformCTM. Later scrolling does not update it.
	 */
	private float mScrollX;
	private float mScrollY;
	/**
	 * Scratch buffer that transformPoint overwrites on every call.
	 */
	private float[] mMatrix = new float[9];// 初始化矩阵
	private SPView mDocView;
	private int mBarValue = 3;
	private SPColorPickerDialog mColorPickerDlg;
	private OnClickOkListener mOnClickOkListener;
	private SeekBar mSeekBar;
	private TextView mShowSeekView;

	public SPHandwritingViews(Context context, SPView docView)
	{
		super(context);
		mPageIndex = -1;
		mDocView = docView;
		mContext = context;
		// The same preference file and the keys "Color" and "Pen" are written by setPenViewColor
		// and by the width dialog's OK button.
		SharedPreferences sp = mContext.getSharedPreferences("com.almetix.iapppdf", Context.MODE_PRIVATE);
		mPenViewColor = sp.getInt("Color", Color.BLACK);
		mBarValue = sp.getInt("Pen", 3);

		mHandwritingView = new SPHandwritingView(mContext);
		// initView must run before mLayout is added, because it creates mLayout. Adding the
		// toolbar second draws it above the drawing surface.
		addView(mHandwritingView);
		initView();
		addView(mLayout);
		mHandwritingView.setPenColor(mPenViewColor);
		mHandwritingView.setPenWidth(mBarValue);

		// onSigned enables the four action buttons and onClear disables them, so confirm is only
		// enabled while strokes exist.
		mHandwritingView.setOnSignedListener(new SPHandwritingView.OnSignedListener()
		{

			@Override
			public void onSigned()
			{
				mConfirmBtn.setEnabled(true);
				mUndoBtn.setEnabled(true);
				mRedoBtn.setEnabled(true);
				mDeleteBtn.setEnabled(true);
			}

			@Override
			public void onClear()
			{
				mConfirmBtn.setEnabled(false);
				mUndoBtn.setEnabled(false);
				mRedoBtn.setEnabled(false);
				mDeleteBtn.setEnabled(false);
			}

			@Override
			public boolean cvtCoor(PointF pt)
			{
				if (mPageIndex < 0)
					initTransformCTM(pt);
				if (mPageIndex >= 0)
					return coordinateViewToUser(pt);
				else
					return false;
			}
		});
	}

	private void initTransformCTM(PointF docPt)
	{
		// Example, for a 612x792 media box with rotation 0: computerCTM gives y' = 792 - y, which
		// is its own inverse. At zoom 2, the device point (200,300) becomes page point (100,150),
		// then user point (100,642).
		mPageIndex = mDocView.pageIndexFromPoint(docPt.x, docPt.y);
		if (mPageIndex >= 0)
		{
			SPRect r = mDocView.getDocument().getPageBounds(mPageIndex, SPBoxEnum.MEDIA);
			int rotation = (int) mDocView.getDocument().getPageRotate(mPageIndex);
			RectF bounds = new RectF(r.llx, r.lly, r.urx, r.ury);
			// The scale of 1,-1 flips y, so PDF's bottom-up space becomes top-down once the result
			// is shifted to the origin.
			mPageCTM = computerCTM(bounds, 1, -1, -rotation);
			mPageBounds = this.mDocView.getPageViewBounds(mPageIndex);
			float pageZoom = mDocView.getPageRealZoom(mPageIndex);
			bounds.set(0, 0, mPageBounds.width(), mPageBounds.height());
			// The bounds start at 0,0, so this matrix is a pure zoom scale with no translation.
			mDevCTM = computerCTM(bounds, pageZoom, pageZoom, 0);

			// Added to each point in coordinateViewToUser, so that the point is measured from the
			// page's top-left corner in zoomed pixels.
			mScrollX = mDocView.getScrollX() - mPageBounds.left;
			mScrollY = mDocView.getScrollY() - mPageBounds.top;
			// Inverted in place, so that both matrices convert from screen toward PDF space rather
			// than the reverse.
			mPageCTM.invert(mPageCTM);
			mDevCTM.invert(mDevCTM);
			mHandwritingView.setViewZoom(pageZoom);
		}
	}

	public void initView()
	{
		mLayout = new RelativeLayout(mContext);
		mLayout.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		LinearLayout topBarHandwriting = new LinearLayout(mContext);
		topBarHandwriting.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, SPLayoutUtil.dip2px(mContext, 32)));
		topBarHandwriting.setOrientation(LinearLayout.HORIZONTAL);
		topBarHandwriting.setBackgroundDrawable(SPLayoutUtil.getBitmapDrawable(mContext, "top_switcher_background"));

		// Each button is 24dp square with weight 1 inside the 32dp bar, so the six buttons share
		// the width equally.
		int width_height = SPLayoutUtil.dip2px(mContext, 24);
		mConfirmBtn = new ImageButton(mContext);
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(width_height, width_height);
		layoutParam.weight = 1;
		layoutParam.gravity = Gravity.CENTER_VERTICAL;
		mConfirmBtn.setBackgroundDrawable(SPLayoutUtil.getImgBtnSelector());
		mConfirmBtn.setImageDrawable(SPLayoutUtil.getBitmapDrawable(mContext, "c_brushescheckmark"));
		mConfirmBtn.setLayoutParams(layoutParam);

		mUndoBtn = new ImageButton(mContext);
		layoutParam = new LinearLayout.LayoutParams(width_height, width_height);
		layoutParam.weight = 1;
		layoutParam.gravity = Gravity.CENTER_VERTICAL;
		mUndoBtn.setBackgroundDrawable(SPLayoutUtil.getImgBtnSelector());
		mUndoBtn.setImageDrawable(SPLayoutUtil.getBitmapDrawable(mContext, "c_undo"));
		mUndoBtn.setLayoutParams(layoutParam);

		mRedoBtn = new ImageButton(mContext);
		layoutParam = new LinearLayout.LayoutParams(width_height, width_height);
		layoutParam.weight = 1;
		layoutParam.gravity = Gravity.CENTER_VERTICAL;
		mRedoBtn.setBackgroundDrawable(SPLayoutUtil.getImgBtnSelector());
		mRedoBtn.setImageDrawable(SPLayoutUtil.getBitmapDrawable(mContext, "c_redo"));
		mRedoBtn.setLayoutParams(layoutParam);

		mBorderBtn = new ImageButton(mContext);
		layoutParam = new LinearLayout.LayoutParams(width_height, width_height);
		layoutParam.weight = 1;
		layoutParam.gravity = Gravity.CENTER_VERTICAL;
		mBorderBtn.setBackgroundDrawable(SPLayoutUtil.getImgBtnSelector());
		mBorderBtn.setImageDrawable(SPLayoutUtil.getBitmapDrawable(mContext, "icon_font"));
		mBorderBtn.setLayoutParams(layoutParam);

		mColorView = new ImageButton(mContext);
		layoutParam = new LinearLayout.LayoutParams(width_height, width_height);
		layoutParam.weight = 1;
		layoutParam.gravity = Gravity.CENTER_VERTICAL;
		mColorView.setBackgroundDrawable(SPLayoutUtil.getImgBtnSelector());
		mColorView.setImageDrawable(SPLayoutUtil.getBitmapDrawable(mContext, "icon_color"));
		mColorView.setLayoutParams(layoutParam);

		mDeleteBtn = new ImageButton(mContext);
		layoutParam = new LinearLayout.LayoutParams(width_height, width_height);
		layoutParam.weight = 1;
		layoutParam.gravity = Gravity.CENTER_VERTICAL;
		mDeleteBtn.setBackgroundDrawable(SPLayoutUtil.getImgBtnSelector());
		mDeleteBtn.setImageDrawable(SPLayoutUtil.getBitmapDrawable(mContext, "icon_delete"));
		mDeleteBtn.setLayoutParams(layoutParam);

		topBarHandwriting.addView(mConfirmBtn);
		topBarHandwriting.addView(mUndoBtn);
		topBarHandwriting.addView(mRedoBtn);
		topBarHandwriting.addView(mBorderBtn);
		topBarHandwriting.addView(mColorView);
		topBarHandwriting.addView(mDeleteBtn);
		mLayout.addView(topBarHandwriting);
		mConfirmBtn.setOnClickListener(myClickConfirmListener);
		mUndoBtn.setOnClickListener(myClickRepeatListener);
		mRedoBtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				mHandwritingView.doRedoHandwriteInfo();
			}
		});

		mBorderBtn.setOnClickListener(myClickBorderListener);
		mColorView.setOnClickListener(myClickColorListener);
		// Besides painting the swatch, this writes the color back to preferences.
		setPenViewColor(mPenViewColor);
		mDeleteBtn.setOnClickListener(myClickDeleteBtn);
		mConfirmBtn.setOnClickListener(myClickConfirmListener);
		mUndoBtn.setOnClickListener(myClickRepeatListener);
		mRedoBtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				mHandwritingView.doRedoHandwriteInfo();
			}
		});

		mBorderBtn.setOnClickListener(myClickBorderListener);
		mColorView.setOnClickListener(myClickColorListener);
		setPenViewColor(mPenViewColor);
		mDeleteBtn.setOnClickListener(myClickDeleteBtn);
	}

	/**
	 * An overload taking OnClickOkListener, separate from View's own setOnClickListener.
	 */
	public void setOnClickListener(OnClickOkListener cl)
	{
		mOnClickOkListener = cl;
	};

	private OnClickListener myClickConfirmListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			// Saving runs before the children are removed and before the listener is told.
			// removeViewInLayout does not request a new layout pass.
			onSaveHandwriting();
			SPHandwritingViews.this.removeViewInLayout(mLayout);
			SPHandwritingViews.this.removeViewInLayout(mHandwritingView);
			if (null != mOnClickOkListener)
			{
				mOnClickOkListener.onClickOk();
			}
		}
	};
	private OnClickListener myClickRepeatListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			mHandwritingView.doUndoHandwriteInfo();
		}
	};
	private OnClickListener myClickColorListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			// A new dialog is built on each click, seeded with the current color. A chosen color
			// updates the swatch, the stored preference and the pen in one step.
			mColorPickerDlg = new SPColorPickerDialog(mContext, mPenViewColor, new SPColorPickerDialog.OnColorChangedListener()
			{
				public void colorChanged(int color)
				{
					mPenViewColor = color;
					setPenViewColor(mPenViewColor);
					mHandwritingView.setPenColor(mPenViewColor);
				}
			});
			mColorPickerDlg.show();
		}
	};
	private OnClickListener myClickBorderListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			SPBorderWidthDialog util = new SPBorderWidthDialog(mContext, 20, mBarValue, SPStringConstant.SELECT_FONT + ":" + mBarValue, SPStringConstant.SWITCH_FONT);
			AlertDialog.Builder dlg = util.getDialog();
			// These fields are replaced each time the dialog opens, so the seek bar listener
			// always refers to the latest dialog.
			mSeekBar = util.getSeekBar();
			mShowSeekView = util.getTextView();
			mSeekBar.setOnSeekBarChangeListener(OnClickWriteAnnotSeekBarListener);
			dlg.setPositiveButton(SPStringConstant.OKAY, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// The width only changes on OK. Cancel leaves both the pen and the "Pen"
					// preference as they were.
					mBarValue = mSeekBar.getProgress();
					mHandwritingView.setPenWidth(mBarValue);
					SharedPreferences sp = getContext().getSharedPreferences("com.almetix.iapppdf", Context.MODE_PRIVATE);
					SharedPreferences.Editor prefsE = sp.edit();
					prefsE.putInt("Pen", mBarValue);
					prefsE.commit();
				}
			});
			dlg.setNegativeButton(SPStringConstant.CANCEL, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{

				}
			});
			dlg.show();

		}
	};
	private OnClickListener myClickDeleteBtn = new OnClickListener()
	{
		public void onClick(View v)
		{
			mHandwritingView.doClearHandwriteInfo();
		}
	};
	/**
	 * 设置笔宽UI事件监听
	 */
	private SeekBar.OnSeekBarChangeListener OnClickWriteAnnotSeekBarListener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			// A drag released at 0 is moved to 1, so pressing OK after a drag does not store a
			// zero width.
			if (seekBar.getProgress() == 0)
			{
				seekBar.setProgress(1);
			}

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{

			int id = seekBar.getId();
			// Updates the label only for the seek bar of the dialog currently open.
			if (id == mSeekBar.getId())
			{
				mShowSeekView.setText(SPStringConstant.SELECT_FONT + ":" + String.valueOf(seekBar.getProgress()));
			}
		}
	};

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int count = getChildCount();
		for (int i = 0; i < count; i++)
		{
			View v = getChildAt(i);
			// Every child is forced visible and given the whole area, so the toolbar layout sits
			// over the drawing surface.
			v.setVisibility(View.VISIBLE);
			v.layout(0, 0, getWidth(), getHeight());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int count = getChildCount();
		for (int i = 0; i < count; i++)
		{
			View v = getChildAt(i);
			// Each child receives this group's own specs unchanged.
			v.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	private void setPenViewColor(int color_)
	{
		// The icon is copied to a mutable ARGB_8888 bitmap so that it can be drawn on. The fill
		// then covers the whole icon, leaving a solid swatch of the pen color.
		Bitmap mBMap1 = SPLayoutUtil.getBitmap(mContext, "icon_color").copy(Bitmap.Config.ARGB_8888, true);
		Bitmap newBMap = Bitmap.createBitmap(mBMap1);
		Canvas canvas = new Canvas(newBMap);
		Paint pen = new Paint();
		int baitmapW = mBMap1.getWidth();
		int baitmapH = mBMap1.getHeight();
		pen.setColor(color_);
		canvas.drawRect(0, 0, baitmapW, baitmapH, pen);
		canvas.save(Canvas.CLIP_SAVE_FLAG);
		canvas.restore();
		mColorView.setImageBitmap(newBMap);
		SharedPreferences sp = getContext().getSharedPreferences("com.almetix.iapppdf", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsE = sp.edit();
		prefsE.putInt("Color", color_);
		prefsE.commit();
	}

	void onSaveHandwriting()
	{
		LinkedList<SPStrokeTimedPoint> plist = mHandwritingView.getStrokes();
		// Nothing is saved when there are no strokes or no page was found. In both cases no
		// annotation is created.
		if (plist.size() == 0)
			return;

		if (mPageIndex < 0)
			return;

		RectF rect = mHandwritingView.getDirtyRect();

		StringBuilder sb = new StringBuilder("");

		float pw = mHandwritingView.getPenWidth();
		// The dirty rectangle is padded by twice the pen width on each side so that thick strokes
		// are not clipped. For example, left 50 and bottom 120 with width 3 give the point
		// (44,126).
		PointF pLeftTop = new PointF(rect.left - pw * 2, rect.bottom + pw * 2);// 根据最大左偏和线宽计算左边，根据最下偏移和线宽计算底部。
		PointF pRightTop = new PointF(rect.right + pw * 2, rect.top - pw * 2);
		this.mDocView.coordinateViewToUser(mPageIndex, pLeftTop);
		this.mDocView.coordinateViewToUser(mPageIndex, pRightTop);
		// Converting to user space flips y, so the corners are swapped where needed to keep a
		// proper lower-left and upper-right pair.
		if (pLeftTop.x > pRightTop.x)
		{
			float fTmp = pLeftTop.x;
			pLeftTop.x = pRightTop.x;
			pRightTop.x = fTmp;
		}
		if (pLeftTop.y > pRightTop.y)
		{
			float fTmp = pLeftTop.y;
			pLeftTop.y = pRightTop.y;
			pRightTop.y = fTmp;
		}

		int PenColor = mHandwritingView.getPenColor();
		// Each channel is scaled to 0..1; for example, 128 becomes 128/255 ≈ 0.502. The same
		// values set the stroke color (RG) and the fill color (rg).
		float r = (float) Color.red(PenColor) / 255;
		float g = (float) Color.green(PenColor) / 255;
		float b = (float) Color.blue(PenColor) / 255;
		// 添加锯齿颜色设置与形状
		sb.append("q\n");
		sb.append(SPTimedPoint.fastFormat(r, 2));// r g b
		sb.append(" ");
		sb.append(SPTimedPoint.fastFormat(g, 2));
		sb.append(" ");
		sb.append(SPTimedPoint.fastFormat(b, 2));
		sb.append(" ");
		sb.append("RG\n");
		sb.append(SPTimedPoint.fastFormat(r, 2));// 设置填充色
		sb.append(" ");
		sb.append(SPTimedPoint.fastFormat(g, 2));
		sb.append(" ");
		sb.append(SPTimedPoint.fastFormat(b, 2));
		sb.append(" ");
		sb.append("rg\n");
		sb.append(" 1 j");// set stroke join 1-round join
		sb.append(" 1 J\n");// set stroke line cap 1-round cap
		// Each finished path is ended with "S f".
		String f = "S";
		boolean bFirst = true;
		String strTmp = "";
		Log.d(LOG_TAG, "Save------1");
		try
		{
			for (SPStrokeTimedPoint stp : plist)
			{
				List<SPTimedPoint> ltp = stp.getTimedPoints();
				for (SPTimedPoint pt : ltp)
				{
					// A zero a marks the first point of a stroke. The previous path is ended,
					// unless this is the very first point, and then the point's width and a moveto
					// are emitted.
					if (pt.a == 0)
					{
						if (bFirst == false)
						{
							sb.append(f);
							sb.append(" f\n");
						}
						sb.append(pt.sp);
						sb.append(" w\n");
						sb.append(pt.scoor);
						sb.append(" m\n");
						strTmp = pt.sp;
					}
					else
					{
						// When the width string changes inside a stroke, the current path ends at
						// this point and a new one starts there with the new width. For example,
						// widths "3","3","4" produce: lineto, S f, 4 w, moveto.
						if (strTmp.compareTo(pt.sp) != 0)
						{
							sb.append(pt.scoor);
							sb.append(" l\n");
							sb.append(f);
							sb.append(" f\n");
							sb.append(pt.sp);
							sb.append(" w\n");
							sb.append(pt.scoor);
							sb.append(" m\n");
							strTmp = pt.sp;
						}
						else
						{
							sb.append(pt.scoor);
							sb.append(" l\n");
						}
					}
					// Cleared after the first point of any stroke, so only the very first moveto
					// has no terminator before it.
					bFirst = false;
				}
			}
		}
		catch (OutOfMemoryError e)
		{
			ToastUtils.showToast(mContext, SPStringConstant.OUT_OF_MEMORY);
			return;
		}

		// Ends the last open path, then Q pops the state pushed by q.
		sb.append(f);
		sb.append(" f\n");
		sb.append("Q");// 添加锯齿恢复状态
		Log.d(LOG_TAG, "Save------2");
		SPDocument doc = mDocView.getDocument();
		SPPage page = doc.getPages().getPage(mPageIndex);
		if (page != null)
		{
			// A stamp annotation drawn with Multiply blending and titled with the device model.
			// Its appearance uses the padded box and the stream bytes in the default charset.
			SPAnnotation annot = page.addAnnotation(SPAnnotSubtype.SP_ANNOT_STAMP);
			annot.setBlendMode("Multiply");
			String username = Build.MODEL;
			annot.setTitle(username);
			annot.setFormApByAbsoluteCoordinate(pLeftTop.x, pLeftTop.y, pRightTop.x, pRightTop.y, sb.toString().getBytes());
			// The page is released once the annotation is written. The document page and the view
			// are then refreshed so the stamp appears.
			page.free();

			mDocView.getDocument().refreshPage(mPageIndex, false);
			mDocView.refresh(mPageIndex);
		}

		Log.d(LOG_TAG, "Save------3");
	}

	Matrix computerCTM(RectF r, float hdpi, float vdpi, int rotate)
	{
		// Rotates, then scales, then translates so the mapped rectangle's top-left lands at the
		// origin. The final scale of 1,1 changes nothing. r is overwritten with the mapped
		// rectangle.
		Matrix ctm = new Matrix();
		Matrix smat = new Matrix();
		ctm.postRotate(rotate);
		smat.postScale(hdpi, vdpi);
		ctm.postConcat(smat);
		ctm.mapRect(r);
		smat.reset();
		smat.postTranslate(-r.left, -r.top);
		ctm.postConcat(smat);
		smat.reset();
		smat.postScale(1, 1);
		ctm.postConcat(smat);
		return ctm;
	}

	public void transformPoint(Matrix m, PointF result, float x, float y)
	{
		// Applies only the affine entries of the matrix. result may be the same object as the
		// input, because x and y are read before anything is written.
		m.getValues(mMatrix);
		float a = mMatrix[Matrix.MSCALE_X];
		float b = mMatrix[Matrix.MSKEW_X];
		float c = mMatrix[Matrix.MTRANS_X];
		float d = mMatrix[Matrix.MSKEW_Y];
		float e = mMatrix[Matrix.MSCALE_Y];
		float f = mMatrix[Matrix.MTRANS_Y];
		result.x = a * x + b * y + c;
		result.y = d * x + e * y + f;
	}

	public void transformDevToPage(PointF p)
	{
		transformPoint(mDevCTM, p, p.x, p.y);
	}

	public void transformPageToUser(PointF p)
	{
		transformPoint(mPageCTM, p, p.x, p.y);
	}

	public boolean coordinateViewToUser(PointF p)
	{
		// Mutates p in place and always returns true. It needs initTransformCTM to have found a
		// page first; cvtCoor guarantees this before calling it.
		p.x += mScrollX;
		p.y += mScrollY;
		transformDevToPage(p);
		transformPageToUser(p);
		return true;
	}
}
