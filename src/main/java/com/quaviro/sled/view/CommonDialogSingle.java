package com.quaviro.sled.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.R;

/**
 * A notice with one button. Its action runs when the dialog closes, by the button or by going back; it gets the
 * text typed in when isEdit shows an input field, else "".
 */
public class CommonDialogSingle {
    protected Activity activity;
    protected CommonDialog2 dialog;

    public CommonDialogSingle(Activity activity) {
        this.activity = activity;
    }

    public void showCommonDialog(String title, String message, Method.Action1<String> action) {
        showCommonDialog(title, false, message, null, action, true);
    }

    public void showCommonDialog(String title, boolean isEdit, String message, String buttonText,
                                 final Method.Action1<String> action, boolean cancelable) {
        dialog = new CommonDialog2.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .isEdit(isEdit)
                .setPositiveButton(buttonText)
                .setCancelable(cancelable)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        if (action != null) {
                            EditText editText = (EditText) ((Dialog) d).findViewById(R.id.edit_text);
                            action.invoke(editText.getVisibility() == View.VISIBLE ? editText.getText().toString() : "");
                        }
                    }
                })
                .create();
        dialog.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        dialog.findViewById(R.id.separator0_confirm_dialog2).setVisibility(View.GONE);
        dialog.show();
    }

    public Dialog getDlg() {
        return dialog == null ? null : dialog.dlg;
    }
}
