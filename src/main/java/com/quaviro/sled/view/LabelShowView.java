/*
 * Shows a read-only label and value row that moves the label to the top when the value wraps past
 * one line. The label exists twice in the fixed layout, once top-aligned and once centred, with
 * the same text and colours. initView binds the children, and initData applies the stored
 * attribute values and the divider codes. Every text change posts checkRunnable, and
 * checkInputViewLine then counts the value's lines and shows one label while hiding the other. The
 * same check reinstalls the copy-to-clipboard long-click listener with the current text when that
 * option is on.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviro.sled.common.R;
import com.quaviro.sled.util.ClipboardManagerUtil;

/**
 * <p>左侧有标签,右侧有TextView</br>
 * 
 * 本View会根据右侧TextView的行数，调整标签的显示位置<br/>
 */
public class LabelShowView extends RelativeLayout
{
	/**
	 * Divider codes: HIDE hides both lines on a side, MATCH shows the full-width line and ALIGN
	 * shows the aligned one; other values, null included, leave them unchanged.
	 */
	public static final String HIDE = "0";
	public static final String MATCH = "1";
	public static final String ALIGN = "2";
	private TextView mLabelTopView;
	private TextView mLabelCenterView;
	private TextView mInputTextView;
	/**
	 * Within this class the layout id never changes, so every inflation uses the same layout.
	 */
	private int mCurLayoutId = R.layout.label_show_view_layout;// 当前的底层布局id
	/** 是否是单行的模式 **/
	private boolean mInputSingleLine;
	private Context mContext;
	private int mLabelTextColor;
	private int mInputTextColor;
	private String mLabelStr;
	private String mInputStr;
	private String mInputHint;
	private int mLargestInputNum;// 最大输入字符数
	/** 标签的最小宽度 **/
	private int mLabelLen = 0;
	/** 当长按时，将数据拷贝到剪切板 **/
	private boolean mEnableLongClickToClipboard;

	private View mTopMatchLineView;
	private View mTopAlignLineView;
	private View mBottomMatchLineView;
	private View mBottomAlignLineView;
	private String mTopLineType;
	private String mBottomLineType;

	public LabelShowView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context, attrs);
	}

	public LabelShowView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	public LabelShowView(Context context)
	{
		super(context);
		initView(context, null);
	}

	private void initView(Context context, AttributeSet attrs)
	{
		mContext = context;
		// Defaults are set before initWithAttr so that attribute values override them.
		mLabelTextColor = getResources().getColor(R.color.nomal_gray_color);
		mInputTextColor = Color.BLACK;

		if (attrs != null)
		{// 自定义样式属性的初始化
			initWithAttr(attrs);
		}
		removeAllViews();
		View mainView = LayoutInflater.from(mContext).inflate(mCurLayoutId, null);

		// Added without explicit params, because inflating with a null root drops the root's
		// layout attributes and the RelativeLayout's default params apply instead.
		addView(mainView);
		mTopMatchLineView = findViewById(R.id.line_top_match_parent_label_input_view);
		mTopAlignLineView = findViewById(R.id.line_top_align_label_input_view);
		mBottomMatchLineView = findViewById(R.id.line_bottom_match_label_input_view);
		mBottomAlignLineView = findViewById(R.id.line_bottom_align_label_input_view);
		mLabelTopView = (TextView) findViewById(R.id.tv_label_label_input_view2);
		mLabelCenterView = (TextView) findViewById(R.id.tv_label_label_input_view);

		mInputTextView = (TextView) findViewById(R.id.tv_input_text_label_input_view);
		initData();
	}

	/** 根据属性进行初始化 **/
	private void initWithAttr(AttributeSet attrs)
	{
		if (attrs == null)
		{
			return;
		}
		TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.SelectInputViewStyleable);
		int defLabelTextColor = getResources().getColor(R.color.nomal_gray_color);
		mLabelTextColor = a.getColor(R.styleable.SelectInputViewStyleable_labelTextColor, defLabelTextColor);
		mInputTextColor = a.getColor(R.styleable.SelectInputViewStyleable_inputTextColor, Color.BLACK);
		// Defaults to false here, so without the attribute the value may wrap and trigger the
		// top-label arrangement.
		mInputSingleLine = a.getBoolean(R.styleable.SelectInputViewStyleable_inputSingleLine, false);
		mEnableLongClickToClipboard = a.getBoolean(R.styleable.SelectInputViewStyleable_enableLongClickToClipboard, true);
		mLabelStr = a.getString(R.styleable.SelectInputViewStyleable_labelText);
		mInputStr = a.getString(R.styleable.SelectInputViewStyleable_inputText);
		mInputHint = a.getString(R.styleable.SelectInputViewStyleable_inputHint);
		mLabelLen = a.getInt(R.styleable.SelectInputViewStyleable_labelMinEms, 0);
		mTopLineType = a.getString(R.styleable.SelectInputViewStyleable_topDivideType);
		mBottomLineType = a.getString(R.styleable.SelectInputViewStyleable_bottomDivideType);
		mLargestInputNum = a.getInt(R.styleable.SelectInputViewStyleable_largestInputNum, 0);

		a.recycle();
	}

	/**
	 * 初始化数据
	 */
	private void initData()
	{
		// 输入框的文本改变监听，用于控制显示方式的控制
		initListener();

		// initListener ran just above, so setting the initial text below already fires the watcher
		// and schedules the first line check.
		mInputTextView.setTextColor(mInputTextColor);
		mLabelTopView.setTextColor(mLabelTextColor);
		mLabelCenterView.setTextColor(mLabelTextColor);
		mInputTextView.setSingleLine(mInputSingleLine);
		if (mInputSingleLine)
		{
			mInputTextView.setEllipsize(TruncateAt.END);
		}
		if (mLabelLen > 0)
		{
			mLabelTopView.setMinEms(mLabelLen);
			mLabelCenterView.setMinEms(mLabelLen);
		}
		if (!TextUtils.isEmpty(mLabelStr))
		{
			mLabelTopView.setText(mLabelStr);
			mLabelCenterView.setText(mLabelStr);
		}
		if (!TextUtils.isEmpty(mInputStr))
		{
			mInputTextView.setText(mInputStr);
		}
		// The hint is only applied when there is no initial text.
		if (TextUtils.isEmpty(mInputStr) && !TextUtils.isEmpty(mInputHint))
		{
			mInputTextView.setHint(mInputHint);
		}
		if (mLargestInputNum > 0)
		{
			// For example, a limit of 8 keeps only the first 8 characters of any text set later.
			mInputTextView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(mLargestInputNum) });
		}

		// 设置上下分割类型
		setTopLineType(mTopLineType);
		setBottomLineType(mBottomLineType);
	}

	/**
	 * 设置顶部分割线类型
	 */
	public void setTopLineType(String topLineType)
	{
		if (HIDE.equals(topLineType))
		{
			mTopMatchLineView.setVisibility(View.GONE);
			mTopAlignLineView.setVisibility(View.GONE);
		}
		else if (MATCH.equals(topLineType))
		{
			mTopMatchLineView.setVisibility(View.VISIBLE);
			mTopAlignLineView.setVisibility(View.GONE);
		}
		else if (ALIGN.equals(topLineType))
		{
			mTopMatchLineView.setVisibility(View.GONE);
			mTopAlignLineView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置底部分割线类型
	 */
	public void setBottomLineType(String bottomLineType)
	{
		if (HIDE.equals(bottomLineType))
		{
			mBottomMatchLineView.setVisibility(View.GONE);
			mBottomAlignLineView.setVisibility(View.GONE);
		}
		else if (MATCH.equals(bottomLineType))
		{
			mBottomMatchLineView.setVisibility(View.VISIBLE);
			mBottomAlignLineView.setVisibility(View.GONE);
		}
		else if (ALIGN.equals(bottomLineType))
		{
			mBottomMatchLineView.setVisibility(View.GONE);
			mBottomAlignLineView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化监听器
	 */
	private void initListener()
	{
		// Line counts depend on layout, so the check is posted to the UI message queue rather than
		// run inside the text-change callback.
		mInputTextView.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				mInputTextView.post(checkRunnable);
			}
		});
	}

	/**
	 * 检测当前的换行状态，待数据属性完全设置完后，执行才有效果
	 */
	Runnable checkRunnable = new Runnable()
	{

		@Override
		public void run()
		{
			checkInputViewLine();
		}
	};

	/**
	 * 检测输入框文字换行<br/>
	 */
	private void checkInputViewLine()
	{
		// Before the first layout the count is 0, which shows the centred label. For example, text
		// wrapping to 3 lines hides the centre label and shows the top one; INVISIBLE rather than
		// GONE keeps the hidden label's space.
		final int lineCount = mInputTextView.getLineCount();
		if (mEnableLongClickToClipboard)
		{
			// The listener is rebuilt with the current text on each check, which replaces any
			// listener set earlier through setOnTextViewLongClickListener.
			setOnTextViewLongClickListener(ClipboardManagerUtil.createSaveToClipboardLongClickListener(mContext, mInputTextView.getText().toString(), true));
		}
		if (lineCount > 1)
		{
			mLabelCenterView.setVisibility(View.INVISIBLE);
			mLabelTopView.setVisibility(View.VISIBLE);
		}
		else if (lineCount <= 1)
		{
			mLabelTopView.setVisibility(View.INVISIBLE);
			mLabelCenterView.setVisibility(View.VISIBLE);
		}
	}

	/** 获取标签最少字符数量 **/
	public int getLabelLen()
	{
		return mLabelLen;
	}

	/** 设置标签最少字符数量 **/
	public void setLabelLen(int mLabelLen)
	{
		this.mLabelLen = mLabelLen;
		// A value of 0 skips both setMinEms calls, so a minimum applied earlier stays.
		if (this.mLabelLen != 0 && mLabelTopView != null)
			mLabelTopView.setMinEms(mLabelLen);
		if (this.mLabelLen != 0 && mLabelCenterView != null)
			mLabelCenterView.setMinEms(mLabelLen);
	}

	/** 获取文本 **/
	public String getText()
	{
		if (mInputTextView != null)
		{
			// Returns the displayed text trimmed; null only if the view was never bound.
			return mInputTextView.getText().toString().trim();
		}
		return null;
	}

	/** 设置文本 **/
	public void setText(String text)
	{
		if (mInputTextView != null)
		{
			// The watcher fires and posts a new line check, which may switch which label is shown.
			mInputTextView.setText(text);
		}
	}

	/** 设置输入文本的点击事件 **/
	public void setOnTextViewClickListener(OnClickListener onClickListener)
	{
		mInputTextView.setOnClickListener(onClickListener);
	}

	public void setOnTextViewLongClickListener(OnLongClickListener onLongClickListener)
	{
		// When clipboard copying is enabled, the next line check replaces this listener.
		mInputTextView.setOnLongClickListener(onLongClickListener);
	}
}
