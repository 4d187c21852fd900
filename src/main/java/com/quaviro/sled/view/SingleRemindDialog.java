/*
 * Builds and shows a confirm dialog from layout confirm_dialog4 with a title, a message or custom
 * view, an optional checkbox, an optional edit box, and up to three buttons. Builder collects the
 * settings, then create() builds the SingleRemindDialog, binds each view, and attaches one shared
 * click handler to all buttons. That handler tells the buttons apart by the DialogInterface
 * constant stored as each button's tag, reports it to the listener, then dismisses the dialog.
 * Callers must call show() on the result themselves.
 */
package com.quaviro.sled.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaviro.sled.util.R;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;

/**
 * 类描述：对话框组件
 * */

public class SingleRemindDialog {

	/**
	 * Set only by create(Context); show, dismiss and findViewById assume it has been called.
	 */
	private Dialog dlg;

	public interface OnButtonItemClickListener {
		/**
		 * 按钮点击事件
		 * 
		 * @param dialog
		 *            对话框
		 * @param view
		 *            对话框上自定义的view
		 * @param which
		 *            按钮ID
		 */
		public void onClick(DialogInterface dialog, View view, int which);
	}

	/**
	 * Every setter returns the builder so calls can be chained. Nothing is checked until create().
	 */
	public static class Builder {
		private Context mContext;// 上下文
		private String mTitle;// 标题
		private String mMessage;// 对话框内容
		private String mPositiveButtonText;// 确定按钮内容
		private String mNegativeButtonText;// 取消按钮内容
		private String mNeutralButtonText;// 中间按钮内容
		private String radioButtonText;// 复选框内容
		private View mView;// 需要添加在对话框中的自定义view
		private boolean mCancelable = true; // 是否可以取消
		private DialogInterface.OnCancelListener mOnCancelListener;// 对话框取消时调用
		private DialogInterface.OnDismissListener mOnDismissListener;
		private DialogInterface.OnKeyListener mOnKeyListener;// 按键监听
		private OnButtonItemClickListener mClickListener;// 按钮监听
		private CompoundButton.OnCheckedChangeListener onCheckedChangeListener; // 复选框监听
		private boolean mIsEdit = false; // 是否有文本框

		// 初始化构造函数
		public Builder(Context activity) {
			mContext = activity;
			// An empty title makes create() hide the title view unless a title is set.
			mTitle = "";
		}

		public Builder setView(View view) {
			this.mView = view;
			return this;
		}

		// 设置标题
		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}
		
		public Builder setRadioButtonText(String radioButtonText) {
			this.radioButtonText = radioButtonText;
			return this;
		}

		public Builder setTitle(int stringResId) {
			mTitle = UITools.getLocaleTextResource(stringResId);
			return this;
		}

		// 根据文本信息的ID设置对话框内容
		public Builder setMessage(int messageId) {
			mMessage = UITools.getLocaleTextResource(messageId);
			return this;
		}

		// 根据文本信息设置对话框内容
		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		// 设置对话框按钮监听
		public Builder setOnClickListener(OnButtonItemClickListener listener) {
			this.mClickListener = listener;
			return this;
		}

		// 根据文本信息的ID设置确定按钮内容
		public Builder setPositiveButton(int textId) {
			mPositiveButtonText = UITools.getLocaleTextResource(textId);
			return this;
		}
		
		// 设置复选框的监听事件
		public Builder setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
			this.onCheckedChangeListener = onCheckedChangeListener;
			return this;
		}
		
		// 根据文本信息设置确定按钮内容
		public Builder setPositiveButton(String text) {
			mPositiveButtonText = text;
			return this;
		}

		// 根据文本信息的ID设置取消按钮内容
		public Builder setNegativeButton(int textId) {
			mNegativeButtonText = UITools.getLocaleTextResource(textId);
			return this;
		}

		// 根据文本信息设置取消按钮内容
		public Builder setNegativeButton(String text) {
			mNegativeButtonText = text;
			return this;
		}

		// 根据文本信息的ID设置中间按钮内容
		public Builder setNeutralButton(int textId) {
			mNeutralButtonText = UITools.getLocaleTextResource(textId);
			return this;
		}

		// 根据文本信息设置中间按钮内容
		public Builder setNeutralButton(String text) {
			mNeutralButtonText = text;
			return this;
		}

		// 设置该对话框是否可以取消
		public Builder setCancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}

		/**
		 * 设置取消监听
		 */
		public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
			mOnCancelListener = listener;
			return this;
		}

		public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
			mOnDismissListener = listener;
			return this;
		}

		/**
		 * 按键监听
		 */
		public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
			mOnKeyListener = listener;
			return this;
		}
		
		/**
		 * @param isEdit 是否有文本框，true是有，false相反
		 */
		public Builder isEdit(boolean isEdit) {
			mIsEdit = isEdit;
			return this;
		}

		/**
		 * Each call builds a new dialog from the same settings.
		 */
		public SingleRemindDialog create() {
			final SingleRemindDialog dialog = new SingleRemindDialog();
			dialog.create(mContext);
			dialog.dlg.setCancelable(mCancelable);
			// The checkbox shows only when its text is set; the change listener is attached only
			// in that case.
			final CheckBox radioButton = (CheckBox) dialog.findViewById(R.id.confirm_dialog3_radiobutton);
			final TextView titleTv = (TextView) dialog
					.findViewById(R.id.title_name);
			final TextView contentTv = (TextView) dialog
					.findViewById(R.id.text_view);
			final EditText editText = (EditText) dialog
					.findViewById(R.id.edit_text);
			final Button ok = (Button) dialog.findViewById(R.id.btn_ok);
			final Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
			final Button btnCentre = (Button) dialog.findViewById(R.id.btn_centre);
			final FrameLayout centreView = (FrameLayout) dialog
					.findViewById(R.id.centre_view_confirm_dialog);
			if(!TextUtils.isEmpty(radioButtonText)) {
				radioButton.setVisibility(View.VISIBLE);
				radioButton.setText(radioButtonText);
				radioButton.setOnCheckedChangeListener(onCheckedChangeListener);
			} else {
				radioButton.setVisibility(View.GONE);
			}
			// 有自定义view时显示自定义view，否则显示文本内容
			if (mView != null) {
				centreView.setVisibility(View.VISIBLE);
				centreView.removeAllViews();
				centreView.addView(mView);
			} else {
				contentTv.setVisibility(View.VISIBLE);//默认显示
				// A null or blank message leaves the layout's default text in place.
				if (!StringUtil.isNullOrWhiteSpace(mMessage)) {
					contentTv.setText(mMessage);
				}
				if (mIsEdit) {// 有编辑框
					editText.setVisibility(View.VISIBLE);
				} else {
					editText.setVisibility(View.GONE);
				}
			}

			if (!TextUtils.isEmpty(mTitle)) {
				titleTv.setText(mTitle);
				titleTv.setVisibility(View.VISIBLE);
			} else {
				titleTv.setVisibility(View.GONE);
			}
			// 设置确定按钮,如果没有赋值，则显示默认文字
			if (!StringUtil.isNullOrWhiteSpace(mPositiveButtonText)) {
				ok.setText(mPositiveButtonText);
			} else {
				ok.setText(UITools.getLocaleTextResource(R.string.ok));
			}
			// 设置取消按钮,如果没有赋值，则显示默认文字
			if (!StringUtil.isNullOrWhiteSpace(mNegativeButtonText)) {
				cancel.setText(mNegativeButtonText);
			} else {
				cancel.setText(UITools.getLocaleTextResource(R.string.cancel));
			}
			// 设置中间按钮
			if (!StringUtil.isNullOrWhiteSpace(mNeutralButtonText)) {
				btnCentre.setText(mNeutralButtonText);
			} else { // 如没有设置，则隐藏该按钮和分隔线
				// The neutral button and its separator are hidden together, leaving a two-button
				// row.
				btnCentre.setVisibility(View.GONE);
				dialog.findViewById(R.id.separator0_confirm_dialog2).setVisibility(View.GONE);
			}
			View.OnClickListener listener = new View.OnClickListener() {
				public void onClick(View v) {
					// 按钮监听:根据标签进行判断是哪个按钮
					int which = ((Integer) v.getTag()).intValue();
					if (mClickListener != null) {
						// The listener gets the custom view, or null, so it can read input from it
						// before the dialog closes.
						mClickListener.onClick(dialog.dlg, mView, which);
					}
					// Dismissal always follows the callback, so the listener cannot keep the
					// dialog open by clicking.
					if (dialog.dlg != null && dialog.dlg.isShowing()) {
						dialog.dlg.dismiss();
					}
				}
			};
			// 设置对话框取消监听
			dialog.dlg.setOnCancelListener(mOnCancelListener);
			// 设置对话框关闭监听
			dialog.dlg.setOnDismissListener(mOnDismissListener);
			// 设置对话框按键监听
			dialog.dlg.setOnKeyListener(mOnKeyListener);
			// 设置标识作为区分
			cancel.setTag(DialogInterface.BUTTON_NEGATIVE);
			// These tags must be Integers, since the shared click handler casts getTag() to
			// Integer.
			btnCentre.setTag(DialogInterface.BUTTON_NEUTRAL);
			ok.setTag(DialogInterface.BUTTON_POSITIVE);
			cancel.setOnClickListener(listener);
			btnCentre.setOnClickListener(listener);
			ok.setOnClickListener(listener);
			return dialog;
		}
	}

	/**
	 * Private, so only Builder.create() makes instances.
	 */
	private SingleRemindDialog() {
	}

	public void create(Context context) {
		dlg = new Dialog(context);
		// A transparent window background lets the layout draw its own shape and edges.
		dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dlg.setContentView(R.layout.confirm_dialog4); 
	}

	public void show() {
		dlg.show();
	}

	public void dismiss() {
		dlg.dismiss();
	}

	/**
	 * Searches the dialog's window, so it works only after create(Context) has set the content
	 * view.
	 */
	public View findViewById(int id) {
		return dlg.getWindow().findViewById(id);
	}

	public boolean isShowing() {
		// Checks for null, unlike show and dismiss, so it is safe to call before create.
		return dlg != null && dlg.isShowing();
	}
}
