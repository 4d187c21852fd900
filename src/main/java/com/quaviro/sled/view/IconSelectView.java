/*
 * Composite row holding an icon, a label, a hint text, an optional next indicator and optional top
 * and bottom divider lines, configured from XML attributes at construction. The icon can be filled
 * two ways. setImage stores a Bitmap that the view then owns and recycles when it is replaced.
 * showImage has the shared ImageLoader fetch a file by id through HttpRequestClient's URL and
 * leaves the stored bitmap untouched. clearBitmap and dispose both recycle the stored bitmap.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviro.sled.common.R;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.nostra13.universalimageloader.core.ImageLoader;

public class IconSelectView extends RelativeLayout {

	private TextView mSelectView;
	private Context mContext;
	private ImageView mIconView;
	private ImageView mNextIndicatorView;
	private TextView mLabelView;
	private View mTopMatchLineView;
	private View mTopAlignLineView;
	private View mBottomMatchLineView;
	private View mBottomAlignLineView;
	private int mLabelTextColor;
	private Bitmap mBitmap;
	
	public IconSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context, attrs);
	}

	public IconSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public IconSelectView(Context context) {
		super(context);
		initView(context, null);
	}
	
	private void initView(Context context, AttributeSet attrs) {
		mContext = context;
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		// Inflated without a parent, so the layout root's own size attributes are dropped; the
		// explicit params re-apply full width and wrapped height.
		View rootView = layoutInflater.inflate(R.layout.icon_select_view_layout, null);
		addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		mIconView = (ImageView)findViewById(R.id.photo_view_icon_select_view);
		mTopMatchLineView = findViewById(R.id.line_top_match_parent_icon_select_view);
		mTopAlignLineView = findViewById(R.id.line_top_align_icon_select_view);
		mBottomMatchLineView = findViewById(R.id.line_bottom_match_icon_select_view);
		mBottomAlignLineView = findViewById(R.id.line_bottom_align_icon_select_view);
		mLabelView = (TextView)findViewById(R.id.tv_label_icon_select_view);
		mNextIndicatorView = (ImageView)findViewById(R.id.iv_next_indicator_icon_select_view);
		mSelectView = (TextView)findViewById(R.id.tv_view_icon_select_view);
		
        // The one-argument constructor passes null, so views built in code keep the layout file's
        // defaults.
        if(attrs != null){
        	initWithAttr(attrs);
        }
	}
	
	private void initWithAttr(AttributeSet attrs){
		TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.SelectInputViewStyleable);

		// The indicator shows unless the attribute is false; the label color defaults to opaque
		// black and is applied even when the attribute is absent.
		boolean IsNextIndicatorViewShow = typedArray.getBoolean(R.styleable.SelectInputViewStyleable_nextIndicatorShow, true);
        mLabelTextColor = typedArray.getColor(R.styleable.SelectInputViewStyleable_labelTextColor, 0xff000000);
		String labelStr = typedArray.getString(R.styleable.SelectInputViewStyleable_labelText);
		String topLineType = typedArray.getString(R.styleable.SelectInputViewStyleable_topDivideType);
		String bottomLineType = typedArray.getString(R.styleable.SelectInputViewStyleable_bottomDivideType);
		
		if(!IsNextIndicatorViewShow){
			mNextIndicatorView.setVisibility(INVISIBLE);
		}
		if(!TextUtils.isEmpty(labelStr)){
			mLabelView.setText(labelStr);
		}
		mLabelView.setTextColor(mLabelTextColor);
		// Divider codes: "0" hides both lines, "1" shows only the match line, "2" shows only the
		// align line; a missing or other value leaves the layout's visibility as it is.
		if("0".equals(topLineType)){
			mTopMatchLineView.setVisibility(GONE);
			mTopAlignLineView.setVisibility(GONE);
		}else if("1".equals(topLineType)){
			mTopMatchLineView.setVisibility(VISIBLE);
			mTopAlignLineView.setVisibility(GONE);
		}else if("2".equals(topLineType)){
			mTopMatchLineView.setVisibility(GONE);
			mTopAlignLineView.setVisibility(VISIBLE);
		}
		if("0".equals(bottomLineType)){
			mBottomMatchLineView.setVisibility(GONE);
			mBottomAlignLineView.setVisibility(GONE);
		}else if("1".equals(bottomLineType)){
			mBottomMatchLineView.setVisibility(VISIBLE);
			mBottomAlignLineView.setVisibility(GONE);
		}else if("2".equals(bottomLineType)){
			mBottomMatchLineView.setVisibility(GONE);
			mBottomAlignLineView.setVisibility(VISIBLE);
		}
		// Returns the TypedArray to the framework's pool; it must not be read after this.
		typedArray.recycle();
	}
	
	/**
	 * Recycles the stored bitmap if it is still live and drops the reference, so getBitmap then
	 * returns null.
	 */
	public void clearBitmap(){
		if(mBitmap != null && !mBitmap.isRecycled()){
			mBitmap.recycle();
		}
		mBitmap = null;
	}
	
	/**
	 * Takes ownership: the previous bitmap is recycled before the new one is stored and shown, so
	 * callers must not keep using a bitmap once they replace it.
	 */
	public void setImage(Bitmap bitmap){
		if(mBitmap != null && !mBitmap.isRecycled()){
			mBitmap.recycle();
		}
		mBitmap = bitmap;
		mIconView.setImageBitmap(mBitmap);
	}
	
	/**
	 * Loads asynchronously into the icon view; getBitmap still returns whatever setImage stored.
	 */
	public void showImage(String imageFileId){
		ImageLoader.getInstance().displayImage(HttpRequestClient.getFileUrl(imageFileId), mIconView);
	}
	
	public Bitmap getBitmap(){
		return mBitmap;
	}
	
	/**
	 * Unlike clearBitmap, keeps the reference, so getBitmap may afterwards return a recycled
	 * bitmap.
	 */
	public void dispose(){
		if(mBitmap != null && !mBitmap.isRecycled())
			mBitmap.recycle();
	}
	
	public ImageView getIconView(){
		return mIconView;
	}
	
	/**
	 * Null or empty text keeps the current hint.
	 */
	public void setHintText(String text){
		if(!TextUtils.isEmpty(text)){
			mSelectView.setHint(text);
		}
	}

}
