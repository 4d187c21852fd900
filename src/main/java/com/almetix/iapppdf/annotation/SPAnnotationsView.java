/*
 * Shows a dimmed overlay with a toolbar and a multi-line text box, and turns the typed text into a
 * PDF comment on a page of an SPView, either by adding a new annotation or by rewriting one handed
 * in through setEditAnnotation. The constructor builds the widgets via initView, loads the last
 * font color and size from shared preferences and opens the soft keyboard. onClick routes each
 * button by its generated view ID. Color and font-size dialogs only update state and keep the
 * overlay open. Cancel, save and delete end by calling the OnFinishedListener so the host can
 * dismiss the view.
 */
package com.almetix.iapppdf.annotation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydanor.pdf.core.SPAnnotSubtype;
import com.sydanor.pdf.core.SPAnnotation;
import com.sydanor.pdf.core.SPPage;
import com.sydanor.pdf.viewer.SPView;
import com.almetix.iapppdf.SPBorderWidthDialog;
import com.almetix.iapppdf.SPColorPickerDialog;
import com.almetix.iapppdf.util.SPLayoutUtil;
import com.almetix.iapppdf.util.SPStringConstant;

/**
 * Acts as its own click listener for every toolbar button, so onClick must tell the buttons apart
 * by view ID.
 */
public class SPAnnotationsView  extends ViewGroup implements View.OnClickListener {

	private Context mContext = null;
	private SPView mDocView = null;
	private LinearLayout mLayout = null;
	private SPColorPickerDialog mColorPickerDlg = null;
	/**
	 * Generated IDs serve twice: as anchors for the RelativeLayout rules in initView and as the
	 * keys onClick compares against.
	 */
	private int mColorBtnID = 0;
	private int mFontSizeBtnID = 0;
	private int mDelBtnID = 0;
	private int mSaveBtnID = 0;
	private Button mCancelBtn = null;
	private Button mColorBtn = null;
	private Button mFontSizeBtn = null;
	private Button mDelBtn = null;
	private Button mSaveBtn = null;
	private SeekBar mSeekBar = null;
	private EditText mFreeTextEdit = null;
	/**
	 * Holds a view-space point; when saving a new annotation, onClick passes it to
	 * coordinateViewToUser and then reads it as page coordinates.
	 */
	private PointF mFreeTextPos = null;
	private int mPageIndex = 0;
	private SPAnnotation mStamp = null;
	/**
	 * Opaque black ARGB by default; on save each channel is divided by 255, so 0xffff8000 becomes
	 * (1.0, ~0.5, 0.0), and alpha is dropped.
	 */
	private int mFontColor = 0xff000000;
	private int mFontSize = 12;
	private OnFinishedListener mOnFinishedListener = null;
	/**
	 * When true, save writes to mStamp instead of adding an annotation, and only properties whose
	 * changed flag is set are written back.
	 */
	private boolean mEditState = false;
	private boolean mFontSizeChanged = false;
	private boolean mFontColorChanged = false;
	private SharedPreferences mSharedPreferences = null;
	
	private CommentsType mType;
	
	/**
	 * Called after cancel, save or delete, but not after the color or font-size dialogs.
	 */
	public interface OnFinishedListener {
        void OnFinished(View view);
    }
	
	/**
	 * Text is a note without font controls; FreeText shows font color and size buttons and applies
	 * them to the annotation.
	 */
	public enum CommentsType {
		Text,
		FreeText
	}
	
	public SPAnnotationsView(Context context,SPView docView,CommentsType type,int pageIndex, PointF annotPos) {
		super(context);

		mContext = context;
		mDocView = docView;
		mFreeTextPos = annotPos;
		mPageIndex = pageIndex;
		mType = type;

		this.setBackgroundColor(Color.argb(100, 0, 0, 0));
		initView();
		// Listeners are attached only after initView, because the buttons do not exist until it
		// runs.
		this.addView(mLayout);
		
		mCancelBtn.setOnClickListener(this);
		mSaveBtn.setOnClickListener(this);
		mColorBtn.setOnClickListener(this);
		mDelBtn.setOnClickListener(this);
		mFontSizeBtn.setOnClickListener(this);
		// Save stays disabled until the text watcher sees non-empty input.
		mSaveBtn.setEnabled(false);
		mSharedPreferences= mContext.getSharedPreferences("com.almetix.iapppdf", Context.MODE_PRIVATE);
		// Stored preferences replace the field defaults, so a color or size chosen in an earlier
		// session is reused.
		mFontColor = mSharedPreferences.getInt("FontColor", 0xff000000);
		mFontSize = mSharedPreferences.getInt("FontSize", 12);
		
		// A Text note has no font settings, so its color and size buttons are hidden from the
		// start.
		if(type == CommentsType.Text) {
			mColorBtn.setVisibility(View.INVISIBLE);
			mFontSizeBtn.setVisibility(View.INVISIBLE);
		}
		
        mFreeTextEdit.requestFocus();

    	InputMethodManager imm = (InputMethodManager)mFreeTextEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS );
		
		mFreeTextEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String content = s.toString(); 
				
				// Enables save only while there is text; deleting back to an empty box disables it
				// again. setEditAnnotation's setText also passes through here.
				if(content != null && !content.equals("")) {
					mSaveBtn.setEnabled(true);
				}else {
					mSaveBtn.setEnabled(false);
				}
			}
		});
	}
	
	/**
	 * Builds a vertical layout of a button bar above the text box; the view hierarchy is attached
	 * by the constructor, not here.
	 */
	private void initView() {
		mLayout = new LinearLayout(mContext);
		mLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		mLayout.setBackgroundDrawable(SPLayoutUtil.getTextAnnotBG(mContext));
		mLayout.setOrientation(LinearLayout.VERTICAL);
		
		RelativeLayout freetextToolBar = new RelativeLayout(mContext);
		freetextToolBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		
		int tMargin = SPLayoutUtil.dip2px(mContext, 5);
		int hMargin = SPLayoutUtil.dip2px(mContext, 10);
		
		// Cancel and delete share this top-left position, so they overlap; setEditAnnotation shows
		// delete and hides cancel for Text notes.
		RelativeLayout.LayoutParams btnLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		btnLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		btnLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		btnLP.leftMargin = hMargin;
		btnLP.topMargin = tMargin;
		
		mCancelBtn = new Button(mContext);
		mCancelBtn.setLayoutParams(btnLP);
		mCancelBtn.setTextColor(Color.WHITE);
		mCancelBtn.setPadding(hMargin, tMargin, hMargin, tMargin);
		mCancelBtn.setBackgroundDrawable(SPLayoutUtil.getRoundBtnSelector(mContext));
		mCancelBtn.setText(SPStringConstant.CANCEL);
		
		mDelBtn = new Button(mContext);
		mDelBtnID = SPLayoutUtil.generateViewId();
		mDelBtn.setId(mDelBtnID);
		mDelBtn.setLayoutParams(btnLP);
		mDelBtn.setTextColor(Color.WHITE);
		mDelBtn.setPadding(hMargin, tMargin, hMargin, tMargin);
		mDelBtn.setBackgroundDrawable(SPLayoutUtil.getRoundBtnSelector(mContext));
		mDelBtn.setText(SPStringConstant.DELETE);
		mDelBtn.setVisibility(View.INVISIBLE);
		
		mSaveBtn = new Button(this.mContext);
		// Save is pinned top-right, color sits left of save and font size left of color, so each
		// anchor's ID must be set before the next rule refers to it.
		RelativeLayout.LayoutParams btnLP2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		btnLP2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnLP2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		btnLP2.rightMargin = hMargin;
		btnLP2.topMargin = tMargin;
		mSaveBtnID = SPLayoutUtil.generateViewId();
		mSaveBtn.setId(mSaveBtnID);
		mSaveBtn.setLayoutParams(btnLP2);
		mSaveBtn.setTextColor(Color.WHITE);
		mSaveBtn.setPadding(hMargin, tMargin, hMargin, tMargin);
		mSaveBtn.setBackgroundDrawable(SPLayoutUtil.getRoundBtnSelector(mContext));
		mSaveBtn.setText(SPStringConstant.SAVE);
		mSaveBtn.setClickable(false);
		
		mColorBtn = new Button(this.mContext);
		RelativeLayout.LayoutParams btnLP3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		
		btnLP3.addRule(RelativeLayout.ALIGN_TOP,mSaveBtnID);
		btnLP3.rightMargin = hMargin;
		btnLP3.addRule(RelativeLayout.LEFT_OF,mSaveBtnID);
		mColorBtnID = SPLayoutUtil.generateViewId();
		mColorBtn.setId(mColorBtnID);
		mColorBtn.setLayoutParams(btnLP3);
		mColorBtn.setTextColor(Color.WHITE);
		mColorBtn.setPadding(hMargin, tMargin, hMargin, tMargin);
		mColorBtn.setBackgroundDrawable(SPLayoutUtil.getRoundBtnSelector(mContext));
		mColorBtn.setText(SPStringConstant.COLOR);
		
		mFontSizeBtn = new Button(this.mContext);
		
		mFontSizeBtnID = SPLayoutUtil.generateViewId();
		mFontSizeBtn.setId(mFontSizeBtnID);
		RelativeLayout.LayoutParams btnLP4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		btnLP4.addRule(RelativeLayout.ALIGN_TOP,mColorBtnID);
		btnLP4.rightMargin = hMargin;
		btnLP4.addRule(RelativeLayout.LEFT_OF,mColorBtnID);
		mFontSizeBtn.setLayoutParams(btnLP4);
		mFontSizeBtn.setTextColor(Color.WHITE);
		mFontSizeBtn.setPadding(hMargin, tMargin, hMargin, tMargin);
		mFontSizeBtn.setBackgroundDrawable(SPLayoutUtil.getRoundBtnSelector(mContext));
		mFontSizeBtn.setText(SPStringConstant.FONTSIZE);
		
		mFreeTextEdit = new EditText(mContext);
		// Margins are swapped from the buttons: 10dp above and below, 5dp at the sides.
		LinearLayout.LayoutParams etLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		etLP.bottomMargin = hMargin;
		etLP.leftMargin = tMargin;
		etLP.rightMargin = tMargin;
		etLP.topMargin = hMargin;
		mFreeTextEdit.setLayoutParams(etLP);
		mFreeTextEdit.setEms(10);
		mFreeTextEdit.setGravity(Gravity.CENTER_VERTICAL);
		// This later call replaces the CENTER_VERTICAL gravity, so text starts at the top of the
		// box.
		mFreeTextEdit.setGravity(Gravity.TOP);
		mFreeTextEdit.setHint(SPStringConstant.COMMENTSTIP);
		mFreeTextEdit.setIncludeFontPadding(false);
		mFreeTextEdit.setInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
		mFreeTextEdit.setLines(10);
		mFreeTextEdit.setBackgroundDrawable(SPLayoutUtil.getEditTextBg(mContext));
		mFreeTextEdit.setHorizontallyScrolling(false);
		mFreeTextEdit.setSingleLine(false);
		
		freetextToolBar.addView(mCancelBtn);
		freetextToolBar.addView(mDelBtn);
		freetextToolBar.addView(mSaveBtn);
		freetextToolBar.addView(mColorBtn);
		freetextToolBar.addView(mFontSizeBtn);
		
		mLayout.addView(freetextToolBar);
		mLayout.addView(mFreeTextEdit);
	}
	
	public void setOnFinishedListener(OnFinishedListener listener) {
        mOnFinishedListener = listener;
     }
	
	@Override
	public boolean performClick() {
		return super.performClick();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		super.onTouchEvent(ev);
		performClick();
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		return true;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Centers the panel in this view, e.g. a 1080-wide view with a 540-wide panel gives left =
		// 270.
		if(changed) {
			int widthSpace = r -l;
			int heightSpace = b - t;
			int width = mLayout.getMeasuredWidth();
			int height = mLayout.getMeasuredHeight();
			int left = l + (widthSpace - width)/2;
			int top = t + (heightSpace - height)/2;
			mLayout.layout(left, top, left + width, top + height);
		}
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		// Limits the panel to half the width and a third of the height, e.g. at most 540 by 640 on
		// a 1080 by 1920 view.
		mLayout.measure(MeasureSpec.makeMeasureSpec(widthSize/2, MeasureSpec.AT_MOST),MeasureSpec.makeMeasureSpec(heightSize/3, MeasureSpec.AT_MOST));
		this.setMeasuredDimension(widthSize, heightSize);
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) mFreeTextEdit.getContext()
		.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden for every button, including the dialog ones that keep the overlay
		// open.
		imm.hideSoftInputFromWindow(mFreeTextEdit.getWindowToken(), 0);
		
		int viewId = v.getId();
		// The cancel button gets no ID here, so a click on it matches none of these branches and
		// only reaches the finished listener.
		if(viewId == mDelBtnID) {
			if(mStamp != null) {
				int pageIndex = mStamp.getPageIndex();
				mStamp.delete();
				// The document page is refreshed before the view, so the redraw picks up the
				// removed annotation.
				mDocView.getDocument().refreshPage(pageIndex, false);
				mDocView.refresh(pageIndex);
			}
		}else if(viewId == mSaveBtnID) {
			String inputText = mFreeTextEdit.getText().toString();
			// Edit mode needs both setEditState(true) and setEditAnnotation; with either missing,
			// save adds a new annotation instead.
			if(mEditState && mStamp != null) {
				if(mFontColorChanged) {
					float fontRColor =  ((float) Color.red(mFontColor) / 255);
					float fontGColor =  ((float) Color.green(mFontColor) / 255);
					float fontBColor =  ((float) Color.blue(mFontColor) / 255);
					mStamp.setFontColor(fontRColor, fontGColor, fontBColor);
				}
				
				if(mFontSizeChanged) {
					mStamp.setFontSize(mFontSize);
				}
				mStamp.setContents(inputText);
				// Regenerates the annotation's appearance so the new text and font settings are
				// what gets drawn.
				mStamp.updateAppearance();
				int pageIndex = mStamp.getPageIndex();
				mDocView.getDocument().refreshPage(pageIndex, false);
				mDocView.refresh(pageIndex);
			}else {
				mDocView.coordinateViewToUser(mPageIndex, mFreeTextPos);
				float[] pageRect = new float[4];
				// set annotation as 12x12 square
				pageRect[0] = mFreeTextPos.x;
				pageRect[1] = mFreeTextPos.y;
				// A FreeText annotation gets a 12-unit square whose corner is at the tapped page
				// point.
				pageRect[2] = mFreeTextPos.x + 12; 
				pageRect[3] = mFreeTextPos.y + 12; 
				
				SPAnnotation annot = null;
				float fontRColor =  ((float) Color.red(mFontColor) / 255);
				float fontGColor =  ((float) Color.green(mFontColor) / 255);
				float fontBColor =  ((float) Color.blue(mFontColor) / 255);
			
				SPPage page = mDocView.getDocument().getPages().getPage(mPageIndex);
				if(mType == CommentsType.FreeText) {
					annot = page.addAnnotation(SPAnnotSubtype.SP_ANNOT_FREE_TEXT);
					annot.setFontColor(fontRColor, fontGColor, fontBColor);
					annot.setFontSize(mFontSize);
				}else {
					annot = page.addAnnotation(SPAnnotSubtype.SP_ANNOT_TEXT);
					// A Text note gets a 20 by 18 box centered on the point, e.g. (100, 200) gives
					// [90, 191, 110, 209].
					pageRect[0] = mFreeTextPos.x-10;
					pageRect[1] = mFreeTextPos.y-9;
					pageRect[2] = mFreeTextPos.x+10; 
					pageRect[3] = mFreeTextPos.y+9; 
				}
				
				// Matches the page rotation, then fills with yellow and no border before building
				// the appearance.
				annot.setRotation(page.getRotation());
				annot.setContents(inputText);
				annot.setRect(pageRect);
				float[] color = {1.0f,1.0f,0.0f};
				annot.setColor(color);
				annot.setBorderWidth(0);
				annot.updateAppearance();
				// The page taken from getPages is released with free once the annotation has been
				// written.
				page.free();
			
				mDocView.getDocument().refreshPage(mPageIndex, false);
				mDocView.refresh(mPageIndex);
			}
		}else if(viewId == mColorBtnID) {
			// show color selection dialog
            mColorPickerDlg= new SPColorPickerDialog(mContext,  mFontColor,
                    new SPColorPickerDialog.OnColorChangedListener() {			
						public void colorChanged(int color) {
							// The color is stored in preferences right away, so it persists even
							// if the comment is cancelled.
							mFontColor = color;
							SharedPreferences.Editor prefsE= mSharedPreferences.edit();
							prefsE.putInt("FontColor", color);
							prefsE.commit();
							if(mEditState) {
								mFontColorChanged = true;
							}
						}
					});
			    mColorPickerDlg.show();
			    // Returns early so the overlay and keyboard-free text box stay open while the
			    // dialog is shown.
			    return;
		}else if(viewId == mFontSizeBtnID) {
			// pop dialog to set the font size
			final SPBorderWidthDialog dialogUtil = new SPBorderWidthDialog(mContext,36,mFontSize-6,
					String.valueOf(mFontSize), SPStringConstant.SET_FONT_SIZE);

			AlertDialog.Builder dialog = dialogUtil.getDialog();
			mSeekBar = dialogUtil.getSeekBar();
			final TextView infoView = dialogUtil.getTextView();
			mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {

					infoView.setText(String
							.valueOf(seekBar.getProgress() + 6));
				}

				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				public void onStopTrackingTouch(SeekBar seekBar) {

				}
			});

			dialog.setPositiveButton(SPStringConstant.OKAY,
					new DialogInterface.OnClickListener() {
		
						public void onClick(DialogInterface dialog, int which) {
							// Only OK applies the size; moving the seek bar just updates the
							// label.
							mFontSize = mSeekBar.getProgress() + 6;
							SharedPreferences.Editor prefsE= mSharedPreferences.edit();
							prefsE.putInt("FontSize", mFontSize);
							prefsE.commit();
							if(mEditState) {
								mFontSizeChanged = true;
							}
						}
					});

			dialog.setNegativeButton(SPStringConstant.CANCEL,
					new DialogInterface.OnClickListener() {
		
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});

			dialog.show();
			return;
		}
		
		if(mOnFinishedListener != null) {
			mOnFinishedListener.OnFinished(this);
		}
	}
	
	/**
	 * Must be set to true for setEditAnnotation's annotation to be modified on save.
	 */
	public void setEditState(boolean editState) {
		mEditState = editState;
	}
	
	/**
	 * Requires a non-null annotation; it fills the text box, which in turn enables save when the
	 * contents are non-empty.
	 */
	public void setEditAnnotation(SPAnnotation stamp) {
		mStamp = stamp;
		mFreeTextEdit.setText(mStamp.getContents());
		
		if(mType == CommentsType.Text) {
			mDelBtn.setVisibility(View.VISIBLE);
			mCancelBtn.setVisibility(View.INVISIBLE);
			mFontSizeBtn.setVisibility(View.INVISIBLE);
			mColorBtn.setVisibility(View.INVISIBLE);
			mSaveBtn.setEnabled(true);
		}else if(mType == CommentsType.FreeText) {
			mFontColor = stamp.getFontColor();
			// The annotation's values replace those loaded from preferences; the size is
			// truncated, so 11.5 becomes 11.
			mFontSize = (int)stamp.getFontSize();
		}
	}
}
