package com.quaviro.sled.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.R;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;

/**
 * A dialog with a title, a message (or an input field, or a view of the caller's) and up to three buttons, on
 * layout confirm_dialog2. Any button closes it after the listener has heard the click.
 */
public class CommonDialog2 {
    protected Dialog dlg;

    private CommonDialog2() {
    }

    public interface OnButtonItemClickListener {
        /** which is Dialog.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL; view is the caller's view, if any. */
        void onClick(DialogInterface dialog, View view, int which);
    }

    public static class Builder {
        private Context mContext;
        private String mTitle;
        private String mMessage;
        private String mEditHint;
        private String mPositiveButtonText;
        private String mNegativeButtonText;
        private String mNeutralButtonText;
        private View mView;
        private boolean mCancelable = true;
        private boolean mIsEdit = false;
        private OnButtonItemClickListener mClickListener;
        private DialogInterface.OnDismissListener mOnDismissListener;
        private DialogInterface.OnCancelListener mOnCancelListener;

        public Builder(Context context) {
            mContext = context;
            mTitle = UITools.getLocaleTextResource(R.string.reminder);
        }

        public Builder setView(View view) { mView = view; return this; }
        public Builder setTitle(String text) { mTitle = text; return this; }
        public Builder setTitle(int id) { mTitle = UITools.getLocaleTextResource(id); return this; }
        public Builder setMessage(String text) { mMessage = text; return this; }
        public Builder setMessage(int id) { mMessage = UITools.getLocaleTextResource(id); return this; }
        public Builder setEditHint(String hint) { mEditHint = hint; return this; }
        public Builder setPositiveButton(String text) { mPositiveButtonText = text; return this; }
        public Builder setPositiveButton(int id) { mPositiveButtonText = UITools.getLocaleTextResource(id); return this; }
        public Builder setNegativeButton(String text) { mNegativeButtonText = text; return this; }
        public Builder setNegativeButton(int id) { mNegativeButtonText = UITools.getLocaleTextResource(id); return this; }
        public Builder setNeutralButton(String text) { mNeutralButtonText = text; return this; }
        public Builder setCancelable(boolean cancelable) { mCancelable = cancelable; return this; }
        public Builder setOnClickListener(OnButtonItemClickListener listener) { mClickListener = listener; return this; }
        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) { mOnDismissListener = listener; return this; }
        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) { mOnCancelListener = listener; return this; }
        /** Shows an input field under the message; the listener reads it from the dialog (R.id.edit_text). */
        public Builder isEdit(boolean isEdit) { mIsEdit = isEdit; return this; }

        public CommonDialog2 create() {
            final CommonDialog2 dialog = new CommonDialog2();
            dialog.create(mContext);
            dialog.dlg.setCancelable(mCancelable);

            TextView titleTv = (TextView) dialog.findViewById(R.id.title_name);
            TextView contentTv = (TextView) dialog.findViewById(R.id.text_view);
            EditText editText = (EditText) dialog.findViewById(R.id.edit_text);
            Button ok = (Button) dialog.findViewById(R.id.btn_ok);
            Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
            Button centre = (Button) dialog.findViewById(R.id.btn_centre);
            FrameLayout centreView = (FrameLayout) dialog.findViewById(R.id.centre_view_confirm_dialog);

            if (mView != null) {
                centreView.setVisibility(View.VISIBLE);
                centreView.removeAllViews();
                centreView.addView(mView);
            } else {
                contentTv.setVisibility(View.VISIBLE);
                if (!StringUtil.isNullOrWhiteSpace(mMessage))
                    contentTv.setText(mMessage);
                editText.setVisibility(mIsEdit ? View.VISIBLE : View.GONE);
                if (mEditHint != null)
                    editText.setHint(mEditHint);
            }

            if (!TextUtils.isEmpty(mTitle)) {
                titleTv.setText(mTitle);
                titleTv.setVisibility(View.VISIBLE);
            } else {
                titleTv.setVisibility(View.GONE);
            }

            ok.setText(!StringUtil.isNullOrWhiteSpace(mPositiveButtonText) ? mPositiveButtonText : UITools.getLocaleTextResource(R.string.ok));
            cancel.setText(!StringUtil.isNullOrWhiteSpace(mNegativeButtonText) ? mNegativeButtonText : UITools.getLocaleTextResource(R.string.cancel));
            if (!StringUtil.isNullOrWhiteSpace(mNeutralButtonText)) {
                centre.setText(mNeutralButtonText);
            } else {
                centre.setVisibility(View.GONE);
                dialog.findViewById(R.id.separator0_confirm_dialog2).setVisibility(View.GONE);
            }

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickListener != null)
                        mClickListener.onClick(dialog.dlg, mView, (Integer) v.getTag());
                    if (dialog.dlg.isShowing())
                        dialog.dlg.dismiss();
                }
            };
            dialog.dlg.setOnCancelListener(mOnCancelListener);
            dialog.dlg.setOnDismissListener(mOnDismissListener);
            cancel.setTag(Dialog.BUTTON_NEGATIVE);
            centre.setTag(Dialog.BUTTON_NEUTRAL);
            ok.setTag(Dialog.BUTTON_POSITIVE);
            cancel.setOnClickListener(listener);
            centre.setOnClickListener(listener);
            ok.setOnClickListener(listener);
            return dialog;
        }

        public CommonDialog2 show() {
            CommonDialog2 dialog = create();
            dialog.show();
            return dialog;
        }
    }

    /**
     * A message with a positive button and, when hasNegative, a negative one (negativeText, or "cancel").
     * The actions run on their buttons; either may be null.
     */
    public static CommonDialog2 showDialog(Activity activity, boolean cancelable, boolean hasNegative, String message,
                                           String positiveText, final Method.Action positiveAction,
                                           final Method.Action negativeAction, String negativeText) {
        Builder builder = new Builder(activity)
                .setCancelable(cancelable)
                .setMessage(message)
                .setPositiveButton(positiveText)
                .setNegativeButton(negativeText)
                .setOnClickListener(new OnButtonItemClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View view, int which) {
                        if (which == Dialog.BUTTON_POSITIVE && positiveAction != null)
                            positiveAction.invoke();
                        else if (which == Dialog.BUTTON_NEGATIVE && negativeAction != null)
                            negativeAction.invoke();
                    }
                });
        CommonDialog2 dialog = builder.create();
        if (!hasNegative)
            dialog.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        dialog.show();
        return dialog;
    }

    protected void create(Context context) {
        dlg = new Dialog(context);
        dlg.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlg.setContentView(R.layout.confirm_dialog2);
    }

    public void show() {
        dlg.show();
    }

    public void dismiss() {
        dlg.dismiss();
    }

    public View findViewById(int viewId) {
        return dlg.getWindow().findViewById(viewId);
    }

    public boolean isShowing() {
        return dlg.isShowing();
    }
}
