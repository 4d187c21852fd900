package com.quaviro.sled.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.R;

/**
 * A confirmation: a message (or, with isEdit, an input field under it), a cancel and an OK button. The OK action
 * gets the text typed in ("" without the field); the cancel action gets "".
 */
public class CommonDialog {
    protected Activity activity;
    protected CommonDialog2 dialog;

    public CommonDialog(Activity activity) {
        this.activity = activity;
    }

    public void showCommonDialog(String title, String message, Method.Action1<String> okAction) {
        showCommonDialog(title, false, message, null, null, okAction, null, true);
    }

    public void showCommonDialog(String title, boolean isEdit, String message, String okText, Method.Action1<String> okAction) {
        showCommonDialog(title, isEdit, message, null, okText, okAction, null, true);
    }

    /** With one button's text (OK); cancelAction runs on cancel. */
    public void showCommonDialog(String title, boolean isEdit, String message, String okText,
                                 Method.Action1<String> okAction, final Method.Action cancelAction) {
        showCommonDialog(title, isEdit, message, null, okText, okAction, cancelAction == null ? null : new Method.Action1<String>() {
            @Override
            public void invoke(String s) {
                cancelAction.invoke();
            }
        }, true);
    }

    public void showCommonDialog(String title, boolean isEdit, String message, String cancelText, String okText,
                                 Method.Action1<String> okAction, Method.Action1<String> cancelAction) {
        showCommonDialog(title, isEdit, message, cancelText, okText, okAction, cancelAction, true);
    }

    public void showCommonDialog(String title, boolean isEdit, String message, String cancelText, String okText,
                                 final Method.Action1<String> okAction, final Method.Action1<String> cancelAction, boolean cancelable) {
        dialog = new CommonDialog2.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .isEdit(isEdit)
                .setNegativeButton(cancelText)
                .setPositiveButton(okText)
                .setCancelable(cancelable)
                .setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
                    @Override
                    public void onClick(DialogInterface d, View view, int which) {
                        if (which == Dialog.BUTTON_POSITIVE && okAction != null) {
                            EditText editText = (EditText) ((Dialog) d).findViewById(R.id.edit_text);
                            okAction.invoke(editText.getVisibility() == View.VISIBLE ? editText.getText().toString() : "");
                        } else if (which == Dialog.BUTTON_NEGATIVE && cancelAction != null) {
                            cancelAction.invoke("");
                        }
                    }
                })
                .show();
    }
}
