/*
 * Editable search bar that hides the keyboard and reports a search from two triggers: the
 * keyboard's search action and an optional search button. A delete button clears the text and is
 * shown only while there is text. Two callback slots decide what a search does: the keyboard
 * action gives onKeySearchListener priority over mOnSearchListener, while the button only calls
 * mOnSearchListener with the trimmed text. initialize builds and wires the views, then
 * initFromAttributes applies the XML hint; only the constructors that receive attributes run that
 * second step.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.R;

public class SearchBarView extends RelativeLayout {
	protected Context mContext;
	protected View mSearchBtn;
	protected EditText textboxView;
	protected View delView;
	/**
	 * When set, it handles the keyboard search action by itself, and mOnSearchListener is skipped
	 * for that action.
	 */
	protected Method.Func<Boolean> onKeySearchListener;
	protected OnClickListener onDelClickListener;
	protected OnSearchListener mOnSearchListener;

	public SearchBarView(Context context) {
		super(context);
		mContext = context;
		initialize();
	}

	public SearchBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initialize();
		initFromAttributes(context, attrs);
	}

	public SearchBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initialize();
		initFromAttributes(context, attrs);
	}

	protected void initialize() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
			(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.searchbar, this);

		textboxView = (EditText)findViewById(R.id.search_bar_textbox_view);
		delView = findViewById(R.id.search_bar_del_view);
		delView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The delete listener runs before the text is cleared, so it can still read the
				// old text; it receives this bar, not the button.
				if(onDelClickListener != null)
					onDelClickListener.onClick(SearchBarView.this);
				textboxView.setText("");
			}
		});
		textboxView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// INVISIBLE rather than GONE keeps the button's space, so the text box does not
				// resize as text appears and disappears.
				delView.setVisibility((TextUtils.isEmpty(s.toString()) ? INVISIBLE : VISIBLE));
			}
		});
		// A search IME action with a plain text input type makes the keyboard show a search key
		// that reaches the editor listener below.
		textboxView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		textboxView.setInputType(InputType.TYPE_CLASS_TEXT);
		textboxView.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any other editor action returns false and is left to default handling.
				if (actionId==EditorInfo.IME_ACTION_SEARCH) {
					hideSoftInputWindow();
					if(onKeySearchListener != null)
						return onKeySearchListener.invoke();
					// Trimmed, so "  tea " is reported as "tea" and a box holding only spaces
					// gives an empty string.
					String strSearch = textboxView.getText().toString().trim();
					if(mOnSearchListener != null)
						return mOnSearchListener.onSearch(strSearch);
				}
				return false;
			}
		});
		mSearchBtn = findViewById(R.id.search_button_view);
		if(mSearchBtn != null) {
			// The button is optional in the layout; when present it starts hidden until
			// setSearchBtnViewable(true).
			mSearchBtn.setVisibility(View.GONE);
			mSearchBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(textboxView == null)
						return ;
					String strSearch = textboxView.getText().toString().trim();
					hideSoftInputWindow();
					if(mOnSearchListener != null)
						mOnSearchListener.onSearch(strSearch);
				}
			});
		}

	}

	protected void initFromAttributes(Context context, AttributeSet attrs)
	{
		TypedArray a = context.obtainStyledAttributes(attrs,
			R.styleable.SearchBar);

		String hint = a.getString(R.styleable.SearchBar_hint);
		// The TypedArray must be recycled after reading; the hint is already copied into a String.
		a.recycle();

		if (!TextUtils.isEmpty(hint))
		{
			textboxView.setHint(hint);
		}

		// When the hint colour differs from the text colour, the hint takes the text colour, so
		// both are drawn alike.
		if (textboxView.getCurrentHintTextColor() != textboxView
			.getCurrentTextColor())
		{
			textboxView.setHintTextColor(textboxView.getCurrentTextColor());
		}
	}

	public void setOnKeySearch(Method.Func<Boolean> l) {
		onKeySearchListener = l;
	}

	public EditText getTextboxView() {
		return textboxView;
	}

	public View getDelView() {
		return delView;
	}

	public void setHint(CharSequence hint) {
		textboxView.setHint(hint);
	}

	public Editable getText() {
		return textboxView.getText();
	}

	public void setText(CharSequence text) {
		textboxView.setText(text);
	}

	public void addTextChangedListener(TextWatcher watcher) {
		textboxView.addTextChangedListener(watcher);
	}

	public void removeTextChangedListener(TextWatcher watcher) {
		textboxView.removeTextChangedListener(watcher);
	}

	public void setOnDelClickListener(OnClickListener l) {
		onDelClickListener = l;
	}
	/**
	 * 设置搜索回调
     */
	public void setOnSearchListener(OnSearchListener searchListener ){
		this.mOnSearchListener = searchListener;
	}


	/**
	 * 设置搜索按钮是否显示
	 */
	public void setSearchBtnViewable(boolean viewable) {
		if(mSearchBtn != null)
			mSearchBtn.setVisibility(viewable ? View.VISIBLE : View.GONE);
	}
	/**
	 * 清除搜索词
	 */
	public void clearSearchWord(){
		if(textboxView != null){
			textboxView.setText("");
		}
	}
	/**
	 * 设置背景透明，并隐藏输入框所在的版块
	 */
	public void setTransparent() {
		setBackgroundColor(Color.TRANSPARENT);
		textboxView.setBackgroundColor(Color.TRANSPARENT);
		((ViewGroup)textboxView.getParent()).setVisibility(INVISIBLE);
	}
	/**
	 * 隐藏软键盘
	 */
	public void hideSoftInputWindow(){
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses this bar's window token with no flags.
		imm.hideSoftInputFromWindow(SearchBarView.this.getWindowToken(),0);
	}

	public interface OnSearchListener {
		boolean onSearch(String searchText);
	}
}
