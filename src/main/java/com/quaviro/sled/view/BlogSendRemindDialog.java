/*
 * Builds and shows a reminder dialog from a fixed layout. The nested Builder collects the title, a
 * message or custom view, button texts, a check box label and listeners. Its create() makes the
 * dialog, fills or hides the layout's views from those values, and wires all three buttons to one
 * click handler. Each button carries a DialogInterface button constant as its tag, and a click
 * passes that tag and the custom view to the caller's listener before dismissing the dialog. The
 * outer object wraps one Dialog that exists only after create(Context), so show, dismiss and
 * findViewById need that call to come first.
 */
package com.quaviro.sled.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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

public class BlogSendRemindDialog {
    /**
     * The wrapped dialog stays null until create(Context) assigns it; Builder.create() makes that
     * call before it touches any view.
     */
    private Dialog dlg;

    /**
     * The constructor is private, so instances come from Builder.create(), which also makes the
     * create(Context) call that the other methods rely on.
     */
    private BlogSendRemindDialog() {
    }

    /**
     * The setters only store values and return this for chaining. Nothing reaches the views until
     * create() runs, so a setter called after create() does not change the dialog it already
     * built.
     */
    public static class Builder {
        private Context mContext;
        private String mTitle;
        private String mMessage;
        private String mPositiveButtonText;
        private String mNegativeButtonText;
        private String mNeutralButtonText;
        private View mView;
        /**
         * This defaults to true, so the back key can cancel the dialog unless setCancelable(false)
         * is called.
         */
        private boolean mCancelable = true;
        private OnButtonItemClickListener mClickListener;

        private DialogInterface.OnDismissListener mOnDismissListener;
        private DialogInterface.OnCancelListener mOnCancelListener;
        private DialogInterface.OnKeyListener mOnKeyListener;
        private String radioButtonText;
        private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

        /**
         * This is read only when no custom view is set; it then shows or hides the layout's edit
         * field.
         */
        private boolean mIsEdit = false;

        public Builder(Context activity) {
            mContext = activity;
            // The title defaults to the localized reminder string, so a dialog built without
            // setTitle still has one; passing null or an empty string hides the title row.
            mTitle = UITools.getLocaleTextResource(R.string.reminder);
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }
        /**
         * 设置标题
         *
         * @param text 字符串
         * @return this
         */
        public Builder setTitle(String text) {
            mTitle = text;
            return this;
        }

        /**
         * 设置选项栏
         *
         * @param text 字符串
         * @return this
         */
        public Builder setRadioButtonText(String text) {
            radioButtonText = text;
            return this;
        }

        /**
         * 设置标题
         *
         * @param id 字符串 ID
         * @return this
         */
        public Builder setTitle(int id) {
            mTitle = UITools.getLocaleTextResource(id);
            return this;
        }

        /**
         * 设置消息
         *
         * @param id 字符串 ID
         * @return this
         */
        public Builder setMessage(int id) {
            mMessage = UITools.getLocaleTextResource(id);
            return this;
        }

        /**
         * 设置消息
         *
         * @param text 字符串
         * @return this
         */
        public Builder setMessage(String text) {
            mMessage = text;
            return this;
        }

        public Builder setOnClickListener(OnButtonItemClickListener listener) {
            mClickListener = listener;
            return this;
        }

        /**
         * 设置确认按钮文字
         *
         * @param id 字符串 ID
         * @return this
         */
        public Builder setPositiveButton(int id) {
            mPositiveButtonText = UITools.getLocaleTextResource(id);
            return this;
        }

        /**
         * 设置选项框勾选监听
         *
         * @param checkedChangeListener 监听器
         * @return this
         */
        public Builder setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener checkedChangeListener) {
            onCheckedChangeListener = checkedChangeListener;
            return this;
        }

        /**
         * 设置确认按钮文字
         *
         * @param text 字符串
         * @return this
         */
        public Builder setPositiveButton(String text) {
            mPositiveButtonText = text;
            return this;
        }

        /**
         * 设置取消按钮文字
         *
         * @param id 字符串 ID
         * @return this
         */
        public Builder setNegativeButton(int id) {
            mNegativeButtonText = UITools.getLocaleTextResource(id);
            return this;
        }

        /**
         * 设置取消按钮文字
         *
         * @param text 字符串
         * @return this
         */
        public Builder setNegativeButton(String text) {
            mNegativeButtonText = text;
            return this;
        }

        /**
         * 设置中间按钮文字
         *
         * @param id 字符串 ID
         * @return this
         */
        public Builder setNeutralButton(int id) {
            mNeutralButtonText = UITools.getLocaleTextResource(id);
            return this;
        }

        /**
         * 设置中间按钮文字
         *
         * @param text 字符串
         * @return this
         */
        public Builder setNeutralButton(String text) {
            mNeutralButtonText = text;
            return this;
        }

        /**
         * 设置是否可以通过返回键取消
         *
         * @param cancelable boolean
         * @return this
         */
        public Builder setCancelable(boolean cancelable) {
            this.mCancelable = cancelable;
            return this;
        }

        /**
         * 设置取消的监听
         *
         * @param onCancelListener
         * @return this
         */
        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            this.mOnCancelListener = onCancelListener;
            return this;
        }

        /**
         * 设置弹窗关闭的监听
         *
         * @param onDismissListener
         * @return this
         */
        public Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            this.mOnDismissListener = onDismissListener;
            return this;
        }

        /**
         * 设置按键监听事件
         *
         * @param onKeyListener
         * @return this
         */
        public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
            this.mOnKeyListener = onKeyListener;
            return this;
        }

        /**
         * 是否是可编辑弹窗
         *
         * @param isEdit true/false
         * @return this
         */
        public Builder isEdit(boolean isEdit) {
            this.mIsEdit = isEdit;
            return this;
        }

        /**
         * 创建对象
         *
         * @return 创建的对话框
         */
        public BlogSendRemindDialog create() {
            // dialog.create must run first because it assigns dlg, which setCancelable and every
            // findViewById call below dereference.
            final BlogSendRemindDialog dialog = new BlogSendRemindDialog();
            dialog.create(mContext);
            dialog.dlg.setCancelable(mCancelable);

            CheckBox radioButton = (CheckBox) dialog.findViewById(R.id.confirm_dialog3_radiobutton);
            TextView titleTv = (TextView) dialog.findViewById(R.id.title_name);
            TextView contentTv = (TextView) dialog.findViewById(R.id.text_view);
            EditText editText = (EditText) dialog.findViewById(R.id.edit_text);
            Button ok = (Button) dialog.findViewById(R.id.btn_ok);
            Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
            Button btnCentre = (Button) dialog.findViewById(R.id.btn_centre);

            FrameLayout fl_centre_view_confirm_dialog = (FrameLayout) dialog.findViewById(R.id.centre_view_confirm_dialog);
            // The check box is shown, labelled and given the listener only when a label was set;
            // otherwise its visibility stays as the layout defines it.
            if(!TextUtils.isEmpty(radioButtonText)){
                radioButton.setVisibility(View.VISIBLE);
                radioButton.setText(radioButtonText);
                radioButton.setOnCheckedChangeListener(onCheckedChangeListener);
            }

            //设置内容
            if (mView != null) {
                // A custom view takes the message's place. The centre container is emptied first
                // so only mView is inside it, and the text view and edit field keep their layout
                // state.
                fl_centre_view_confirm_dialog.setVisibility(View.VISIBLE);
                fl_centre_view_confirm_dialog.removeAllViews();
                fl_centre_view_confirm_dialog.addView(mView);
            } else {
                contentTv.setVisibility(View.VISIBLE);

                // A null or whitespace-only message leaves the text view visible with whatever
                // text the layout gives it.
                if (!(StringUtil.isNullOrWhiteSpace(mMessage))) {
                    contentTv.setText(mMessage);
                }
                if (mIsEdit) {
                    editText.setVisibility(View.VISIBLE);
                } else {
                    editText.setVisibility(View.GONE);
                }
            }

            //设置标题
            if (!TextUtils.isEmpty(mTitle)) {
                // TextUtils.isEmpty rejects only null and empty strings, so a title made of spaces
                // is still shown. The button texts below are different: they also fall back when
                // the text is whitespace.
                titleTv.setText(mTitle);
                titleTv.setVisibility(View.VISIBLE);
            } else {
                titleTv.setVisibility(View.GONE);
            }

            // Blank positive and negative texts fall back to localized defaults, so both buttons
            // always keep a label; for example, setPositiveButton("  ") still shows the default ok
            // text.
            if (!StringUtil.isNullOrWhiteSpace(mPositiveButtonText)) {
                ok.setText(mPositiveButtonText);
            } else {
                ok.setText(UITools.getLocaleTextResource(R.string.ok));
            }
            if (!StringUtil.isNullOrWhiteSpace(mNegativeButtonText)) {
                cancel.setText(mNegativeButtonText);
            } else {
                cancel.setText(UITools.getLocaleTextResource(R.string.cancel));
            }
            if (!StringUtil.isNullOrWhiteSpace(mNeutralButtonText)) {
                btnCentre.setText(mNeutralButtonText);
            } else { // 没有内容 则隐藏
                // When there is no neutral text, the neutral button and its separator are hidden
                // together.
                btnCentre.setVisibility(View.GONE);
                View view = dialog.findViewById(R.id.separator0_confirm_dialog2);
                view.setVisibility(View.GONE);
            }

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the DialogInterface constant set below; ok carries
                    // BUTTON_POSITIVE (-1), so the caller sees -1, -2 or -3 for ok, cancel or
                    // centre.
                    int tag = (Integer) v.getTag();
                    if (mClickListener != null)
                    {
                        // The caller's listener runs before the dismiss, so it can still read the
                        // edit field or custom view while the dialog is showing. mView is null
                        // when no custom view was set.
                        mClickListener.onClick(dialog.dlg, mView, tag);
                    }
                    // Dismissing after the callback fires the dismiss listener but not the cancel
                    // listener, which fires only when the dialog is cancelled, for example by the
                    // back key.
                    if (dialog.dlg != null && dialog.dlg.isShowing()) {
                        dialog.dlg.dismiss();
                    }
                }
            };
            //窗口终止监听
            dialog.dlg.setOnCancelListener(mOnCancelListener);
            dialog.dlg.setOnDismissListener(mOnDismissListener);
            dialog.dlg.setOnKeyListener(mOnKeyListener);

            // The tags are set before any click can happen, since the handler unboxes v.getTag()
            // as an Integer.
            cancel.setTag(Dialog.BUTTON_NEGATIVE);
            btnCentre.setTag(Dialog.BUTTON_NEUTRAL);
            ok.setTag(Dialog.BUTTON_POSITIVE);
            cancel.setOnClickListener(listener);
            btnCentre.setOnClickListener(listener);
            ok.setOnClickListener(listener);
            return dialog;
        }
    }

    /**
     * 必须执行的方法
     * @param context
     */
    public void create(Context context) {
        // This must run before show, dismiss or findViewById, which all use dlg; only isShowing
        // checks it for null.
        dlg = new Dialog(context);
        // This replaces the window's default background with a transparent one, so only what the
        // layout draws is visible.
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlg.setContentView(R.layout.confirm_dialog3);
    }

    /**
     * 展示window
     */
    public void show() {
        dlg.show();
    }

    /**
     * 隐藏对话框
     */
    public void dismiss() {
        dlg.dismiss();
    }

    /**
     * 获取控件
     */
    public View findViewById(int view_id) {
        // The lookup searches the window content set by create(Context) and returns null for an id
        // that is not in that layout.
        return dlg.getWindow().findViewById(view_id);
    }

    /**
     * 当前是否展示中
     */
    public boolean isShowing() {
        // This returns false before create(Context) has run as well as when the dialog is hidden.
        return dlg != null && dlg.isShowing();
    }

    public interface OnButtonItemClickListener
    {
        /**
         * tag is DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL, and view is
         * the custom view or null.
         */
        void onClick(DialogInterface dialog, View view, int tag);
    }
}
