/*
 * Shows a full-screen signature pad: a white toolbar row of confirm, pen-color, pen-width and
 * clear buttons above a 300dp white strip that holds an SPSlate drawing surface and a hint label.
 * The buttons act on that slate. Confirm hands the slate's vector data and used size back to
 * SPReaderViews inside the caller's own intent. The pen color is shared through the "istylepdf"
 * SharedPreferences under "Color": it is read when the slate is created and rewritten whenever the
 * swatch is updated. saveDrawing separately writes the slate's bitmap as a PNG into a folder under
 * the public Pictures directory.
 */
package com.almetix.iapppdf;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydanor.pdf.brushes.SPSlate;
import com.sydanor.pdf.viewer.SPView;
import com.almetix.iapppdf.util.SPLayoutUtil;
import com.almetix.iapppdf.util.SPStringConstant;
import com.almetix.iapppdf.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SPSignDocViews extends ViewGroup {

	
	public static final String LOG_TAG = "SPSignDocViews";
	
	private SPColorPickerDialog mColorPickerDlg;
	private FrameLayout mBrushesLayout;
	private RelativeLayout mLayout;
	private ImageButton mConfirmBtn;
	private ImageView mColorView;
	private ImageButton mBorderBtn;
	private ImageButton mDeleteBtn;
	private Context mContext;
	private SPView mDocView;
	private Intent mSignIntent;
	private SPReaderViews mReaderViews;
	private SPSlate mSlate;
	/**
	 * Holds the last width chosen in the seek bar dialog, so the dialog reopens at the same value
	 * and label.
	 */
	private int mBarValue = 1;
	/**
	 * Starts as opaque black and is replaced by the stored color in addBrushesView before it is
	 * shown.
	 */
	private int mPenViewColor = 0XFF000000;
	private final String IMAGE_SAVE_DIRNAME = "istylepdf";
	
	private OnClickListener myClickConfirmBtn = new OnClickListener(){

		@Override
		public void onClick(View v) {
			
			
			// An empty slate produces no result, and the user only gets a toast.
			if(mSlate.isEmpty()){
				ToastUtils.showToast(mContext, SPStringConstant.NOT_DO_SIGN);
			}
			else{
				v.setEnabled(false);
				String vectorData = mSlate.getPDFVectorData();
				RectF rc = mSlate.getUsedRange();
				v.setEnabled(true);
				// Returns the caller's intent enriched with the signature's width, height and
				// vector data. The request code comes from its "arg0" extra (1000 if absent), and
				// result code 0 is passed along.
				mSignIntent.putExtra("FormWidth", rc.width());
				mSignIntent.putExtra("FormHeight", rc.height());
				mSignIntent.putExtra("SignResult", vectorData);
				int requestCode = mSignIntent.getIntExtra("arg0",1000);
				mReaderViews.onExecuteSignResult(requestCode,0,mSignIntent);
			}
		}
	};
	
	private OnClickListener myClickColorBtn = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// Opens the picker at the current color. A pick updates the field, the toolbar swatch,
			// the stored preference and the slate's pen.
			mColorPickerDlg = new SPColorPickerDialog(mContext, mPenViewColor, 
					new SPColorPickerDialog.OnColorChangedListener(){
				public void colorChanged(int color) {
					mPenViewColor = color;
					setPenViewColor(color);
					mSlate.setPenColor(color);
				}
			});
			
			 mColorPickerDlg.show();
		}
	};
	
	private OnClickListener myClickBorderBtn = new OnClickListener(){

		@Override
		public void onClick(View v) {

			SPBorderWidthDialog dialogUtil = new SPBorderWidthDialog(mContext, 10,
					mBarValue, SPStringConstant.SELECT_FONT + ":" + mBarValue,
					SPStringConstant.SWITCH_FONT);
			AlertDialog.Builder fontDlg = dialogUtil.getDialog();
			// The seek bar and its label are kept in fields so that OnClickSeekBarListener can
			// update the label and mBarValue while the dialog is open. Both are replaced each time
			// the dialog opens.
			mSeekBar = dialogUtil.getSeekBar();
			mShowSeekView = dialogUtil.getTextView();
			mSeekBar.setOnSeekBarChangeListener(OnClickSeekBarListener);
			fontDlg.setPositiveButton(SPStringConstant.OKAY,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// The pen size is six times the progress, e.g. progress 3 gives a size
							// of 18. Cancel leaves the pen unchanged.
							mSlate.setPenSize(1f, mSeekBar.getProgress() * 6);
						}
					});
			fontDlg.setNegativeButton(SPStringConstant.CANCEL,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
						}
					});
			fontDlg.show();
		}

	};
	
	private OnClickListener myClickDeleteBtn = new OnClickListener(){

		@Override
		public void onClick(View v) {
			mSlate.clear();
		}
	};
	
	private SeekBar mSeekBar;
	private TextView mShowSeekView;
	
	private SeekBar.OnSeekBarChangeListener OnClickSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Releasing the thumb at 0 snaps it to 1, so a dragged choice never yields a pen size
			// of 0.
			if (seekBar.getProgress() == 0) {
				seekBar.setProgress(1);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only the bar currently stored in mSeekBar updates the label and mBarValue.
			if (seekBar.getId() == mSeekBar.getId()) {
				mShowSeekView.setText(SPStringConstant.SELECT_FONT + ":"
						+ String.valueOf(seekBar.getProgress()));
				mBarValue = seekBar.getProgress();
			}
		}
	};
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Places the single child mLayout at the bounds this view received.
		mLayout.layout(l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
		// Takes the full size offered by both specs and lets mLayout measure up to that size.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		mLayout.measure(
				MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
		setMeasuredDimension(width, height);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public SPSignDocViews(Context context,SPView docView,SPReaderViews readerViews,Intent signIntent) {
		super(context);
		mContext = context;
		mDocView = docView;
		mReaderViews = readerViews;
		mSignIntent = signIntent;
		
		mLayout = new RelativeLayout(mContext);
		// The root is a RelativeLayout on a grey background that holds the toolbar row and the
		// centered slate area.
		mLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mLayout.setBackgroundColor(Color.parseColor("#AAAAAA"));
		
		LinearLayout titleLayout = new LinearLayout(mContext);
		RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titleLayout.setLayoutParams(titleLayoutParams);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleLayout.setBackgroundColor(Color.WHITE);

		int confirmBtnSize = SPLayoutUtil.dip2px(mContext, 48);
		mConfirmBtn = new ImageButton(mContext);
		LinearLayout.LayoutParams confirmBtnParams = new LinearLayout.LayoutParams(confirmBtnSize, confirmBtnSize);
		// Weight 1 on each of the four buttons spreads them evenly across the row.
		confirmBtnParams.weight = 1;
		mConfirmBtn.setLayoutParams(confirmBtnParams);
		mConfirmBtn.setBackgroundDrawable(SPLayoutUtil.getImgBtnSelector());
		mConfirmBtn.setImageDrawable(SPLayoutUtil.getBitmapDrawable(mContext,"icon_confirm"));
		
		int colorViewSize = SPLayoutUtil.dip2px(mContext, 24);
		mColorView = new ImageButton(mContext);
		LinearLayout.LayoutParams colorViewParams = new LinearLayout.LayoutParams(colorViewSize, colorViewSize);
		colorViewParams.weight = 1;
		colorViewParams.gravity = Gravity.CENTER_VERTICAL;
		mColorView.setLayoutParams(colorViewParams);
		mColorView.setBackgroundDrawable(SPLayoutUtil.getImgBtnSelector());
		
		mBorderBtn = new ImageButton(mContext);
		LinearLayout.LayoutParams borderBtnParams = new LinearLayout.LayoutParams(confirmBtnSize, confirmBtnSize);
		borderBtnParams.weight = 1;
		mBorderBtn.setLayoutParams(borderBtnParams);
		mBorderBtn.setBackgroundDrawable(SPLayoutUtil.getImgBtnSelector());
		mBorderBtn.setImageDrawable(SPLayoutUtil.getBitmapDrawable(mContext, "icon_font"));
		
		mDeleteBtn = new ImageButton(mContext);
		LinearLayout.LayoutParams deleteBtnParams = new LinearLayout.LayoutParams(confirmBtnSize, confirmBtnSize);
		deleteBtnParams.weight = 1;
		mDeleteBtn.setLayoutParams(deleteBtnParams);
		mDeleteBtn.setBackgroundDrawable(SPLayoutUtil.getImgBtnSelector());
		mDeleteBtn.setImageDrawable(SPLayoutUtil.getBitmapDrawable(mContext, "icon_delete"));
		
		RelativeLayout centerLayout = new RelativeLayout(mContext);
		centerLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		int brushesLayoutID = SPLayoutUtil.generateViewId();
		
		mBrushesLayout = new FrameLayout(mContext);
		// The slate frame is 300dp tall and vertically centered. Its generated ID lets the hint
		// label be positioned below it.
		RelativeLayout.LayoutParams brushesParams = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, 
				SPLayoutUtil.dip2px(mContext, 300));
		brushesParams.addRule(RelativeLayout.CENTER_VERTICAL);
		mBrushesLayout.setLayoutParams(brushesParams);
		mBrushesLayout.setId(brushesLayoutID);
		mBrushesLayout.setBackgroundColor(Color.WHITE);
		
		TextView sigTag = new TextView(mContext);
		RelativeLayout.LayoutParams sigTagParams = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		sigTagParams.addRule(RelativeLayout.BELOW, brushesLayoutID);
		sigTagParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		sigTag.setLayoutParams(sigTagParams);
		sigTag.setTextColor(Color.BLACK);
		sigTag.setText(SPStringConstant.SIGN_RECT_TIP);
		
		titleLayout.addView(mConfirmBtn);
		titleLayout.addView(mColorView);
		titleLayout.addView(mBorderBtn);
		titleLayout.addView(mDeleteBtn);
		
		centerLayout.addView(mBrushesLayout);
		centerLayout.addView(sigTag);
		
		mLayout.addView(titleLayout);
		mLayout.addView(centerLayout);

		addView(mLayout);
		
		// This must run before the listener and color calls below, because it creates mSlate and
		// loads mPenViewColor from preferences.
		addBrushesView();
		
		mConfirmBtn.setOnClickListener(myClickConfirmBtn);
		mColorView.setOnClickListener(myClickColorBtn);
		// Paints the swatch with the stored color and writes that color back, then gives the slate
		// the same color.
		setPenViewColor(mPenViewColor);
		mBorderBtn.setOnClickListener(myClickBorderBtn);
		mSlate.setPenColor(mPenViewColor);
		mDeleteBtn.setOnClickListener(myClickDeleteBtn);
		
	}

	private void setPenViewColor(int color){
		// The color fills the whole bitmap, so the swatch keeps the icon's size but shows only a
		// solid fill.
		Bitmap bitmap1 = SPLayoutUtil.getBitmap(mContext, "icon_color").copy(Bitmap.Config.ARGB_8888, true);   
		Bitmap newBitmap = Bitmap.createBitmap(bitmap1);   
		Canvas canvas = new Canvas(newBitmap); 
		Paint paint = new Paint();
		int w = bitmap1.getWidth();
		int h = bitmap1.getHeight();
		paint.setColor(color);
		canvas.drawRect(0,0, w, h, paint);
		canvas.save(Canvas.CLIP_SAVE_FLAG);
		canvas.restore();
		mColorView.setImageBitmap(newBitmap);
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("istylepdf", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsE = sharedPreferences.edit();
		prefsE.putInt("Color", color);
		// commit writes the preference synchronously, so the next slate created reads this color.
		prefsE.commit();
	}
	
	private void addBrushesView(){
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("istylepdf", Context.MODE_PRIVATE);
		mSlate = new SPSlate(mContext);
		// Every new slate starts with pen size 10 on a white background, regardless of any earlier
		// width choice.
		mSlate.setPenSize(1f, 10);
		mPenViewColor = sharedPreferences.getInt("Color",0XFF000000);
		mSlate.setPenColor(mPenViewColor);
		mSlate.setBackgroundColor(Color.WHITE);
		mBrushesLayout.addView(mSlate);
	}
	
	/**
	 * Saves a non-temporary drawing. Both short overloads pass false for every flag they omit.
	 */
	public String saveDrawing(String filename)
	{
		return saveDrawing(filename,false);
	}

	public String saveDrawing(String filename, boolean temporary)
	{
		return saveDrawing(filename,temporary,false,false,false);
	}

	public String saveDrawing(String filename, boolean temporary, boolean animate, boolean share, boolean clear) {
		// A null bitmap from the slate ends the save with null.
		Bitmap localBits = mSlate.copyBitmap(!temporary);
		if (localBits == null)
			return null;

		String fn = null;
		try {
			File d = getPicturesDirectory();
			d = new File(d, IMAGE_SAVE_DIRNAME);
			if (!d.exists()) {
				if (!d.mkdirs()) {
					throw new IOException("cannot create dirs: " + d);
				}
				// A .nomedia marker, which tells the Android media scanner to skip the folder, is
				// written only when the folder is newly created for a temporary save.
				if (temporary) {
					File noMediaFile = new File(d, ".nomedia");
					if (!noMediaFile.exists()) {
						new FileOutputStream(noMediaFile).write('\n');
					}
				}
			}
			File file = new File(d, filename);
			OutputStream os = new FileOutputStream(file);

			// PNG is lossless, so the quality argument 0 does not lower quality. The bitmap is
			// recycled right after and must not be used again.
			localBits.compress(Bitmap.CompressFormat.PNG, 0, os);
			localBits.recycle();

			os.close();
			// The returned path is set only after the file is written. Any IOException is logged
			// and leaves the result null.
			fn = file.toString();
			mSlate.clearAnimation();
		} catch (IOException e) {
			Log.e("saveDrawing:", "save: error: " + e);
		}
		return fn;
	}
	
	@SuppressLint("SdCardPath")
	public File getPicturesDirectory() {
		File d;
		// API level 8 and above use the public Pictures directory, and older devices fall back to
		// a fixed sdcard path.
		if (Build.VERSION.SDK_INT >= 8 /*Build.VERSION_CODES.FROYO*/) {
			d = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		} else {
			d = new File("/sdcard/Pictures");
		}
		return d;
	}
}
