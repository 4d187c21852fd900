/*
 * Search bar that switches between a read-only hint box and an editable field, with a clear button
 * that follows the field's text and a cancel area that can slide open. initViews inflates the
 * layout, caches its parts and wires the internal listeners. setSearchMode swaps which box is
 * visible, and showCancelViewWithAnim and hideCancelView drive the cancel area on their own. The
 * cancel tap goes to whatever listener is stored when the tap happens, so it can be set or
 * replaced after construction.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.util.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

public class SearchBarTransitionView extends RelativeLayout {
	private TextView noInputView; //未进入搜索状态时的输入框
	private EditText inputView; //进入搜索状态输入框
	private View cancelSearchView; // 取消搜索版块
	private View bottomLineView; // 底部分割线版块
	private ImageView searchBarDelView; // 清除输入按钮
	private View.OnClickListener onCancelListener; //取消搜索监听
	
	public SearchBarTransitionView(Context context) {
		super(context);
		initViews();
	}

	public SearchBarTransitionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public SearchBarTransitionView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}
	
	private void initViews() {
		// Inflated without a parent, so the layout root's XML layout params are dropped and the
		// params given to addView decide its size: full width and the height of its content.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.search_bar_transition_view, null);
		addView(view, new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

		bottomLineView = view.findViewById(R.id.bottom_line_view);
		cancelSearchView = view.findViewById(R.id.cancel_search_view);
		
		noInputView = (TextView)view.findViewById(R.id.tv_search_bar_textbox_view);
		inputView = (EditText)view.findViewById(R.id.et_search_bar_textbox_view);
		searchBarDelView = (ImageView) view.findViewById(R.id.search_bar_del_view);
		cancelSearchView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at tap time, so a tap before setOnCancelListener does
				// nothing.
				if(onCancelListener != null) {
					onCancelListener.onClick(v);
				}
			}
		});
		inputView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the clear button for any non-empty text, including text set in code, and
				// hides it once the field is emptied.
				if(!TextUtils.isEmpty(s)) {
					searchBarDelView.setVisibility(View.VISIBLE);
				} else {
					searchBarDelView.setVisibility(View.GONE);
				}
			}
		});
		searchBarDelView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text runs the watcher above, which hides this button again.
				inputView.setText("");
			}
		});
	}

	/**
	 * 添加输入框变化监听
	 */
	public void addTextChangedListener(TextWatcher watcher) {
		// Extra watchers run alongside the internal one; a null watcher is ignored.
		if(inputView != null && watcher != null)
			inputView.addTextChangedListener(watcher);
	}

	/**
	 * 获取输入框的文字
	 */
	public String getSearchText() {
		// Returns the text as typed, without trimming.
		return inputView.getText().toString();
	}

	/**
	 * 是否显示底部分割线
	 */
	public void setBottomLineView(int visibility) {
		if(bottomLineView != null)
			bottomLineView.setVisibility(visibility);
	}

	/**
	 * 进入或退出搜索模式
	 * @param isSearch 是否进入搜索模式
	 */
	public void setSearchMode(boolean isSearch) {
		if(isSearch){
			inputView.setVisibility(VISIBLE);
			// Focus is requested as the field becomes visible, so typing goes straight into it,
			// and the keyboard is set to plain text with a search action.
			inputView.requestFocus();
			noInputView.setVisibility(GONE);
			inputView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			inputView.setInputType(InputType.TYPE_CLASS_TEXT);
		}else {
			// Leaving search mode changes only visibility; the typed text stays in the field.
			noInputView.setVisibility(VISIBLE);
			inputView.setVisibility(GONE);
		}
	}

	/**
	 * 获取输入框
	 */
	public EditText getInputView() {
		return inputView;
	}

	/**
	 * 展现取消版块并有动画
	 */
	public void showCancelViewWithAnim() {
		if(cancelSearchView == null)
			return;
		cancelSearchView.setVisibility(View.VISIBLE);
		// Measuring with zero specs, which is UNSPECIFIED, yields the area's natural width and so
		// the animation's target, for example 120 px.
		cancelSearchView.measure(0,0);
		int width = cancelSearchView.getMeasuredWidth();
		final ViewGroup.LayoutParams cancelSearchLp = cancelSearchView.getLayoutParams();
		ValueAnimator animator = ValueAnimator.ofInt(0, width).setDuration(300);
		// Width starts at 0, and each frame of the 300 ms animation writes the animated value back
		// through setLayoutParams to force a relayout, so the area grows from 0 to 120 px.
		cancelSearchLp.width = 0;
		cancelSearchView.setLayoutParams(cancelSearchLp);
		animator.start();
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
			}
		});
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				cancelSearchLp.width = (Integer) valueAnimator.getAnimatedValue();
				cancelSearchView.setLayoutParams(cancelSearchLp);
			}
		});
	}

	public void hideCancelView() {
		if(cancelSearchView == null)
			return;
		// Hides without animation; the last animated width stays in the layout params, and the
		// next show starts again from 0.
		cancelSearchView.setVisibility(View.GONE);
	}

	/**
	 * 设置右边取消监听
	 */
	public void setOnCancelListener(View.OnClickListener clickListener) {
		this.onCancelListener = clickListener;
	}

	public void setHint(String hint) {
		// Both boxes get the same hint, so it does not change when the mode switches.
		noInputView.setHint(hint);
		inputView.setHint(hint);
	}
}
