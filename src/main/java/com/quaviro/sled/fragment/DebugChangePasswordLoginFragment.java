/*
 * Debug screen whose password-login row is gated by a code typed into an editable dialog. A
 * matching code opens the user-password activity supplied by the auth module API, and a wrong one
 * only posts a toast. The back row leaves the screen.
 */
package com.quaviro.sled.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.view.CommonDialog2;

public class DebugChangePasswordLoginFragment extends CMBaseFragment {

    protected View backView;
    protected View passwordLoginLayout;

    @Nullable
    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.debug_change_password_login_fragment, null);
        return view;
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = (View) findViewById(R.id.back_view);
        passwordLoginLayout = findViewById(R.id.password_login_layout);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        passwordLoginLayout.setOnClickListener(new View.OnClickListener() {
            // Value the dialog input is compared with through
            // StringUtil.isEqualsNoCaseEmptyOrNull.
            protected String pwd = "YOUR_VERIFY_CODE";
            // Assigned after each dialog is created and read by that dialog's button handler; each
            // tap builds a new dialog and overwrites it.
            protected EditText editText;

            @Override
            public void onClick(View v) {
                CommonDialog2.Builder dialogBuilder = new CommonDialog2.Builder(getActivity2());
                dialogBuilder.isEdit(true);
                dialogBuilder.setTitle("提示");
                dialogBuilder.setMessage("请输入校验码");
                dialogBuilder.setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View v, int position) {

                        // On a mismatch the toast is posted and the handler returns without
                        // starting anything.
                        if (!StringUtil.isEqualsNoCaseEmptyOrNull(pwd, editText.getText().toString())) {
                            CMBaseApplication.Instance.postToast("校验码不对，请联系管理员", Toast.LENGTH_SHORT);
                            return;
                        }

                        // The target class comes from the auth API of ModuleApiManager, so this
                        // fragment names no password activity directly.
                        Intent it = new Intent(getActivity2(), ModuleApiManager.getAuthApi().getUserPwdActivityCls());
                        startActivity(it);
                    }
                });
                CommonDialog2 dialog = dialogBuilder.create();
                // Looked up after create() and before show(), so the field is set before any
                // button can be pressed.
                editText = (EditText) dialog.findViewById(R.id.edit_text);
                dialog.show();
            }
        });
    }
}
