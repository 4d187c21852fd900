/*
 * Shows one form row with a label, a value text, an optional arrow indicator and optional top and
 * bottom divider lines, all taken from the select_input_view_layout resource. Each constructor
 * inflates that layout and looks up the child views. When XML attributes are present, initWithAttr
 * then styles the row from the SelectInputViewStyleable attributes. Afterwards callers read or
 * replace the value through getText and setText, and can change the label's minimum width through
 * setLabelLen.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviro.sled.common.R;

/**
 * The child views are found by id inside the inflated layout, so every id used in initView must
 * exist in select_input_view_layout.
 */
public class SelectInputView extends RelativeLayout {

    private Context mContext;
    private TextView mLabelView;
    private TextView mInputView;

    private ImageView mNextIndicatorView;
    private String mLabelStr;
    private int mLabelTextColor;
    private int mInputTextColor;
    private String mInputHint;
    /**
     * Minimum label width in ems. Zero means no minimum has been applied, and the label keeps the
     * width from the layout.
     */
    private int mLabelLen = 0;

    private View mTopMatchLineView;
    private View mTopAlignLineView;
    private View mBottomMatchLineView;
    private View mBottomAlignLineView;

    public SelectInputView(Context context) {
        super(context);
        initView(context,null);
    }

    public SelectInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public SelectInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }

    /**
     * Inflates the layout and caches its children before any attribute is read. initWithAttr
     * depends on these fields, so the lookups must come first.
     */
    private void initView(Context context, AttributeSet attrs){
        mContext = context;
        // The layout is inflated with a null root and added by hand below, so its own root layout
        // params are replaced by full width and wrap-content height.
        View mRootView = LayoutInflater.from(mContext).inflate(R.layout.select_input_view_layout,null);
        addView(mRootView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mTopMatchLineView = findViewById(R.id.line_top_match_parent_select_input_view);
        mTopAlignLineView = findViewById(R.id.line_top_align_select_input_view);
        mBottomMatchLineView = findViewById(R.id.line_bottom_match_select_input_view);
        mBottomAlignLineView = findViewById(R.id.line_bottom_align_select_input_view);
        mLabelView = (TextView) findViewById(R.id.tv_label_select_input_view);
        mInputView = (TextView) findViewById(R.id.tv_input_text_select_input_view);
        mNextIndicatorView = (ImageView)findViewById(R.id.iv_arrow_icon_select_input_view);
        // A view built in code has no attributes, so it keeps the layout's default text, colours
        // and divider visibility.
        if(null != attrs){
            initWithAttr(attrs);
        }
    }

    private void initWithAttr(AttributeSet attrs){
        // Every value is read before recycle() at the end of the method, because a TypedArray must
        // not be read after it has been recycled.
        TypedArray array = mContext.obtainStyledAttributes(attrs, R.styleable.SelectInputViewStyleable);
        boolean mIsNextIndicatorViewShow = array.getBoolean(R.styleable.SelectInputViewStyleable_nextIndicatorShow,true);
        // The label colour falls back to the nomal_gray_color resource and the value colour falls
        // back to opaque black when the attributes are missing.
        mLabelTextColor = array.getColor(R.styleable.SelectInputViewStyleable_labelTextColor,getResources().getColor(R.color.nomal_gray_color));
        mInputTextColor = array.getColor(R.styleable.SelectInputViewStyleable_inputTextColor,0xFF000000);
        mInputHint = array.getString(R.styleable.SelectInputViewStyleable_inputHint);
        mLabelStr = array.getString(R.styleable.SelectInputViewStyleable_labelText);
        String mInputStr = array.getString(R.styleable.SelectInputViewStyleable_inputText);
        mLabelLen = array.getInt(R.styleable.SelectInputViewStyleable_labelMinEms,0);
        String mTopDivideType = array.getString(R.styleable.SelectInputViewStyleable_topDivideType);
        String mBottomDivideType = array.getString(R.styleable.SelectInputViewStyleable_bottomDivideType);
        // INVISIBLE rather than GONE keeps the arrow's space, so the value text stays at the same
        // position whether or not the arrow is shown.
        if(!mIsNextIndicatorViewShow){
            mNextIndicatorView.setVisibility(View.INVISIBLE);
        }
        mLabelView.setTextColor(mLabelTextColor);
        mInputView.setTextColor(mInputTextColor);
        // Null or empty strings are skipped, so the texts defined in the layout stay in place.
        if(!TextUtils.isEmpty(mLabelStr)){
            mLabelView.setText(mLabelStr);
        }
        if(!TextUtils.isEmpty(mInputHint)){
            mInputView.setHint(mInputHint);
        }
        if(!TextUtils.isEmpty(mInputStr)){
            mInputView.setText(mInputStr);
        }

        // Zero or a negative labelMinEms leaves the label's minimum width untouched.
        if(mLabelLen > 0){
            mLabelView.setMinEms(mLabelLen);
        }

        // Divider type "0" hides both top lines, "1" shows only the match line, and "2" shows only
        // the align line. A missing attribute or any other string leaves both lines as the layout
        // set them. The bottom pair below follows the same rule.
        if ("0".equals(mTopDivideType)) {
            this.mTopMatchLineView.setVisibility(View.GONE);
            this.mTopAlignLineView.setVisibility(View.GONE);
        }
        else if ("1".equals(mTopDivideType)) {
            this.mTopMatchLineView.setVisibility(View.VISIBLE);
            this.mTopAlignLineView.setVisibility(View.GONE);
        }
        else if ("2".equals(mTopDivideType)) {
            this.mTopMatchLineView.setVisibility(View.GONE);
            this.mTopAlignLineView.setVisibility(View.VISIBLE);
        }


        if ("0".equals(mBottomDivideType)) {
            this.mBottomMatchLineView.setVisibility(View.GONE);
            this.mBottomAlignLineView.setVisibility(View.GONE);
        }
        else if ("1".equals(mBottomDivideType)) {
            this.mBottomMatchLineView.setVisibility(View.VISIBLE);
            this.mBottomAlignLineView.setVisibility(View.GONE);
        }
        else if ("2".equals(mBottomDivideType)) {
            this.mBottomMatchLineView.setVisibility(View.GONE);
            this.mBottomAlignLineView.setVisibility(View.VISIBLE);
        }

        array.recycle();

    }

    public String getLabelStr() {
        return mLabelStr;
    }

    public void setLabelStr(String labelStr) {
        mLabelStr = labelStr;
    }

    public int getLabelLen() {
        return mLabelLen;
    }

    /**
     * The value is always stored, but it reaches the label only when it is non-zero. Calling
     * setLabelLen(0) therefore keeps the minimum width set earlier.
     */
    public void setLabelLen(int labelLen) {
        mLabelLen = labelLen;
        if(0 != mLabelLen){
            if (mLabelView != null) {
                mLabelView.setMinEms(mLabelLen);
            }
        }

    }

    /**
     * Returns the value with leading and trailing whitespace removed. For example, a displayed "
     * Beijing " comes back as "Beijing".
     */
    public String getText() {
        if (mInputView == null)
            return null;

        return mInputView.getText().toString().trim();
    }

    public void setText(String text) {
        if(mInputView == null){
            return;
        }
        mInputView.setText(text);
    }
}
