/*
 * Builds a row with a label on the left and a text field on the right, inflating either a
 * single-line or a multi-line layout into this RelativeLayout. Setup runs in a fixed order.
 * initWithAttr reads the styled attributes and may switch to the multi-line layout, then initView
 * inflates the layout and binds the children by id, then initData pushes the stored values onto
 * them and wires the listeners. When the view is not editable, the EditText is hidden and a plain
 * TextView shows the text instead. The clear icon is driven by the text-change and focus listeners
 * together. The divider views are toggled by the string codes below.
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviro.sled.common.R;

/**
 * 左侧有标签,右侧有EditText<br/>
 */
public class LabelInputView extends RelativeLayout
{
	/**
	 * Divider codes read by setTopLineType and setBottomLineType. HIDE hides both lines on that
	 * side, MATCH shows only the full-width line and ALIGN shows only the aligned line; any other
	 * value, null included, leaves both lines as inflated.
	 */
	public static final String HIDE = "0";
	public static final String MATCH = "1";
	public static final String ALIGN = "2";
	private ImageView mDelContentView;
	private TextView mLabelView;
	private EditText mInputView;
	private TextView mInputTextView;
	/**
	 * -1 means no layout has been chosen yet, and initView then falls back to the single-line
	 * layout. initWithAttr and checkInputViewLine set this before initView inflates, so their
	 * choice is the one used.
	 */
	private int mCurLayoutId = -1;// 当前的底层布局id
	/** 是否是单行的模式 **/
	private boolean mInputSingleLine;
	/**
	 * When false, initData hides the EditText and the clear icon, shows mInputTextView and shrinks
	 * the arrow icon to zero size.
	 */
	private boolean mEditable;
	private Context mContext;
	private int mLabelTextColor;
	private int mInputTextColor;
	private String mLabelStr;
	private String mInputStr;
	private String mInputHint;
	/**
	 * A value of 0 or less installs no LengthFilter on either text view.
	 */
	private int mLargestInputNum;// 最大输入字符数
	/** 标签的最小宽度 **/
	private int mLabelLen = 0;
	/**
	 * Stays 0 when no attributes were read, and becomes -1 when attributes were read but
	 * labelTextSize was absent.
	 */
	private float mLabelTextSize;
	private ImageView mNextIndicatorView;

	private View mTopMatchLineView;
	private View mTopAlignLineView;
	private View mBottomMatchLineView;
	private View mBottomAlignLineView;
	private String mTopLineType;
	private String mBottomLineType;

	public LabelInputView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context, attrs);
	}

	public LabelInputView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	/**
	 * Sets the colour and editable defaults that initWithAttr supplies on the attribute path;
	 * mInputSingleLine keeps its field default of false here.
	 */
	public LabelInputView(Context context)
	{
		super(context);
		mLabelTextColor = getResources().getColor(R.color.nomal_gray_color);
		mInputTextColor = Color.BLACK;
		mEditable = true;
		initView(context, null);
	}

	/**
	 * Also re-entered from checkInputViewLine with null attrs. In that case the stored field
	 * values are reused, and every child reference and listener is re-bound to the freshly
	 * inflated views.
	 */
	private void initView(Context context, AttributeSet attrs)
	{
		if (mCurLayoutId == -1)
		{
			mCurLayoutId = R.layout.label_input_view_layout;
		}
		mContext = context;

		if (attrs != null)
		{// 自定义样式属性的初始化
			initWithAttr(attrs);
		}
		// Drops the previous children so that a rebuild replaces the content instead of stacking a
		// second copy.
		removeAllViews();
		// Inflating with a null root discards the layout root's own layout_ attributes, so
		// explicit MATCH_PARENT width and WRAP_CONTENT height are supplied when adding it.
		RelativeLayout mainView = (RelativeLayout) LayoutInflater.from(mContext).inflate(mCurLayoutId, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(mainView, params);
		mDelContentView = (ImageView) findViewById(R.id.iv_quick_del_img_view);
		mTopMatchLineView = findViewById(R.id.line_top_match_parent_label_input_view);
		mTopAlignLineView = findViewById(R.id.line_top_align_label_input_view);
		mBottomMatchLineView = findViewById(R.id.line_bottom_match_label_input_view);
		mBottomAlignLineView = findViewById(R.id.line_bottom_align_label_input_view);
		mLabelView = (TextView) findViewById(R.id.tv_label_label_input_view);
		// The text views are blanked here because initData only writes the label and input strings
		// when they are non-empty.
		mLabelView.setText("");
		mInputView = (EditText) findViewById(R.id.et_input_text_label_input_view);
		mInputView.setText("");
		mInputTextView = (TextView) findViewById(R.id.tv_input_text_label_input_view);
		mInputTextView.setText("");
		mNextIndicatorView = (ImageView) findViewById(R.id.iv_arrow_icon_label_input_view);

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
		// -1 marks an absent attribute, and initData then leaves the label at its layout size.
		mLabelTextSize = a.getDimensionPixelSize(R.styleable.SelectInputViewStyleable_labelTextSize, -1);
		mInputSingleLine = a.getBoolean(R.styleable.SelectInputViewStyleable_inputSingleLine, true);
		mEditable = a.getBoolean(R.styleable.SelectInputViewStyleable_editable, true);
		mLabelStr = a.getString(R.styleable.SelectInputViewStyleable_labelText);
		mInputStr = a.getString(R.styleable.SelectInputViewStyleable_inputText);
		mInputHint = a.getString(R.styleable.SelectInputViewStyleable_inputHint);
		mLabelLen = a.getInt(R.styleable.SelectInputViewStyleable_labelMinEms, 0);
		mTopLineType = a.getString(R.styleable.SelectInputViewStyleable_topDivideType);
		mBottomLineType = a.getString(R.styleable.SelectInputViewStyleable_bottomDivideType);
		mLargestInputNum = a.getInt(R.styleable.SelectInputViewStyleable_largestInputNum, 0);

		// Picking the multi-line layout here works only because initWithAttr runs before initView
		// inflates.
		if (!mInputSingleLine)
		{
			mCurLayoutId = R.layout.label_multi_line_input_view_layout;
		}
		a.recycle();
	}

	/**
	 * 初始化数据
	 */
	private void initData()
	{
		// 输入框的文本改变监听，用于当是否显示全部删除图片的控制
		initListener();
		// Zero means no attributes were read (code-only constructor), so the label takes a plain
		// TextView's default text size; a positive size read from attributes is applied.
		if (mLabelTextSize == 0)
		{
			// A throwaway TextView supplies the platform default text size in pixels.
			TextView defaultTextView = new TextView(mContext);
			mLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextView.getTextSize());
		}
		else if (mLabelTextSize > 0)
		{
			mLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLabelTextSize);
		}
		// A size of -1 passes neither branch above, so the label keeps the size from its layout.
		mInputTextView.setTextColor(mInputTextColor);
		mInputView.setTextColor(mInputTextColor);
		mLabelView.setTextColor(mLabelTextColor);
		if (!TextUtils.isEmpty(mLabelStr))
		{
			mLabelView.setText(mLabelStr);
		}
		if (!TextUtils.isEmpty(mInputStr))
		{
			mInputView.setText(mInputStr);
			mInputTextView.setText(mInputStr);
		}
		if (!TextUtils.isEmpty(mInputHint))
		{
			mInputView.setHint(mInputHint);
		}
		// Both text views get the same line, filter and ellipsize settings, so the text looks the
		// same whichever of them is shown.
		mInputView.setSingleLine(mInputSingleLine);
		mInputTextView.setSingleLine(mInputSingleLine);
		if (mLargestInputNum > 0)
		{
			// For example, with a limit of 10 an 11th typed character is rejected, and a longer
			// string passed to setText is cut to 10 characters.
			mInputView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(mLargestInputNum) });
			mInputTextView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(mLargestInputNum) });
		}
		if (mInputSingleLine)
		{
			mInputView.setEllipsize(TruncateAt.END);
			mInputTextView.setEllipsize(TruncateAt.END);
		}
		else
		{
			// Multi-line mode reserves at least two lines and starts the text at the top-left.
			mInputView.setMinLines(2);
			mInputView.setGravity(Gravity.LEFT | Gravity.TOP);
			mInputView.setEllipsize(TruncateAt.END);
			mInputTextView.setMinLines(2);
			mInputTextView.setGravity(Gravity.LEFT | Gravity.TOP);
			mInputTextView.setEllipsize(TruncateAt.END);
		}
		mInputView.setEnabled(mEditable);
		if (!mEditable)
		{
			if (mDelContentView != null)
			{// 不能进行编辑时，不显示删除按钮
				mDelContentView.setVisibility(View.GONE);
			}
			mInputView.setVisibility(View.GONE);
			mInputTextView.setVisibility(View.VISIBLE);
			mInputTextView.setEllipsize(TruncateAt.END);
			if (mNextIndicatorView != null)
			{
				// Setting a 0x0 size removes the arrow's footprint while leaving its visibility
				// untouched.
				ViewGroup.LayoutParams lParams = mNextIndicatorView.getLayoutParams();
				lParams.width = 0;
				lParams.height = 0;
				mNextIndicatorView.setLayoutParams(lParams);
			}
		}
		else
		{
			if (mDelContentView != null)
			{// 初始化删除按钮的显示
				// Initial state comes from the attribute text alone; focus is not considered until
				// the listeners fire.
				if (!TextUtils.isEmpty(mInputStr))
				{
					mDelContentView.setVisibility(View.VISIBLE);
				}
				else
				{
					mDelContentView.setVisibility(View.GONE);
				}
			}
			mInputView.setVisibility(View.VISIBLE);
			mInputView.setEllipsize(TruncateAt.END);
			mInputTextView.setVisibility(View.GONE);
		}

		if (mLabelLen > 0)
		{
			mLabelView.setMinEms(mLabelLen);
		}
		// 设置上下分割类型
		setTopLineType(mTopLineType);
		// Called last, after all child views are bound, because both setters dereference the
		// divider views.
		setBottomLineType(mBottomLineType);
	}

	/**
	 * 设置顶部分割线类型
	 */
	public void setTopLineType(String topLineType)
	{
		// For example, "1" shows the full-width top line and hides the aligned one, while "3" or
		// null changes nothing.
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
		// Same mapping as setTopLineType, applied to the bottom pair of divider views.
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
		// On every text change, empty text clears any error. The clear icon becomes VISIBLE only
		// when the view is editable, single-line, non-empty and focused. Otherwise it is GONE when
		// not editable, or INVISIBLE when editable (INVISIBLE keeps its layout space).
		mInputView.addTextChangedListener(new TextWatcher()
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
				// 动态的控制是否显示删除图片
				if (TextUtils.isEmpty(s))
				{
					mInputView.setError(null);
				}
				if (mEditable && mInputSingleLine && !TextUtils.isEmpty(s) && mDelContentView != null && mInputView.hasFocus())
				{
					mDelContentView.setVisibility(View.VISIBLE);
				}
				else if (mDelContentView != null)
				{
					if (!mEditable)
					{
						mDelContentView.setVisibility(View.GONE);
					}
					else
					{
						mDelContentView.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		// Gaining focus with non-empty text shows the icon if editable and hides it if not;
		// gaining focus with empty text leaves it as it was. Losing focus hides it (INVISIBLE when
		// editable, GONE when not).
		mInputView.setOnFocusChangeListener(new OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					if (mInputView.getText().length() > 0)
					{
						if (mDelContentView != null && mEditable)
						{
							mDelContentView.setVisibility(View.VISIBLE);
						}
						else if (mDelContentView != null && !mEditable)
						{
							mDelContentView.setVisibility(View.GONE);
						}
					}
				}
				else
				{
					if (mDelContentView != null && mEditable)
					{
						mDelContentView.setVisibility(View.INVISIBLE);
					}
					else if (mDelContentView != null && !mEditable)
					{
						mDelContentView.setVisibility(View.GONE);
					}
				}
			}
		});

		if (mDelContentView != null)
		{
			// Clearing the text fires afterTextChanged with empty text, which clears the error and
			// sets the icon INVISIBLE.
			mDelContentView.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					mInputView.setText("");
					mInputTextView.setText("");
					mInputView.requestFocus();
				}
			});
		}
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
	 * 此方法由于使用了RemoveViews函数，所以不可轻易使用
	 */
	private void checkInputViewLine()
	{
		// getLineCount is 0 before the view has been laid out, which counts as one line. For
		// example, 3 lines while on the single-line layout triggers a switch and a rebuild, and
		// the next check finds the layout ids already matching, so no rebuild loop occurs.
		final int lineCount = mInputView.getLineCount();
		if (lineCount > 1 && mCurLayoutId != R.layout.label_multi_line_input_view_layout)
		{
			mCurLayoutId = R.layout.label_multi_line_input_view_layout;
			// The rebuild skips initWithAttr, so the attribute-derived fields in place before the
			// call are applied again to the new children.
			initView(mContext, null);
		}
		else if (lineCount <= 1 && mCurLayoutId != R.layout.label_input_view_layout)
		{
			mCurLayoutId = R.layout.label_input_view_layout;
			initView(mContext, null);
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
		// A value of 0 skips setMinEms, so a minimum applied earlier stays in effect.
		this.mLabelLen = mLabelLen;
		if (this.mLabelLen != 0 && mLabelView != null)
			mLabelView.setMinEms(mLabelLen);
	}

	/** 获取文本 **/
	public String getText()
	{
		// The EditText stays bound even while hidden in read-only mode, so the TextView branch is
		// only reached when mInputView is null. null is returned only when both views are null.
		if (mInputView != null)
		{
			return mInputView.getText().toString().trim();
		}
		if (mInputTextView != null)
		{
			return mInputTextView.getText().toString().trim();
		}
		return null;
	}

	/** 设置文本 **/
	public void setText(String text)
	{
		if (mInputView != null)
		{
			// The LengthFilter from initData cuts over-long text; for example, a 15-character
			// string with a limit of 10 is stored as 10 characters. That is why the selection
			// index is clamped to 10, since setSelection past the text length throws
			// IndexOutOfBoundsException.
			mInputView.setText(text);
			// 光标置于末尾，有最大输入限制时不超过该限制
			if (!TextUtils.isEmpty(text))
				mInputView.setSelection(((mLargestInputNum > 0 && text.length() > mLargestInputNum) ? mLargestInputNum : text.length()));
		}

		// Keeps the read-only mirror in step so both modes display the same text.
		if (mInputTextView != null)
		{
			mInputTextView.setText(text);
		}

	}

	public EditText getInputView()
	{
		return mInputView;
	}

	public void setInputView(EditText inputView)
	{
		// Only the field is replaced: the new EditText is not added to the layout and receives
		// none of the listeners from initListener.
		this.mInputView = inputView;
	}

	/** 设置输入文本的点击事件 **/
	public void setOnTextViewClickListener(OnClickListener onClickListener)
	{
		// Both views receive the listener so that clicks register in editable and read-only mode
		// alike.
		mInputTextView.setOnClickListener(onClickListener);
		mInputView.setOnClickListener(onClickListener);
	}

	/** 引用mInputView的setError方法 **/
	public void setError(String error)
	{
		mInputView.setError(error);
	}

	public ImageView getDelContentView()
	{
		return mDelContentView;
	}

	public TextView getLabelView()
	{
		return mLabelView;
	}

	public boolean isInputSingleLine()
	{
		return mInputSingleLine;
	}

	public void setInputSingleLine(boolean inputSingleLine)
	{
		// Only stores the flag; line settings are applied when initData runs again through
		// initView.
		this.mInputSingleLine = inputSingleLine;
	}

}
