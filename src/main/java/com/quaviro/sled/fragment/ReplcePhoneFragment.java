/*
 * Shows the signed-in account's mobile number and leads to the screen for entering a new one. When
 * IS_ALLOW_SAVE_PWD is on, tapping replace first opens a dialog asking for the login password and
 * goes on only if the text equals the stored password. When the flag is off, it goes straight on.
 * gotoInputNewPhoneActivity tells the next screen whether the user signed in with the number being
 * replaced.
 */
package com.quaviro.sled.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CommonDialog2;

/**
 * 替换新手机号
 *
 */
public class ReplcePhoneFragment extends CMBaseFragment {


    private ImageView backImg;
    private TextView tvPhone;
    private TextView tvReplace;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_settings_replace_phone_layout,null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        backImg = (ImageView) findViewById(R.id.back_img);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvReplace = (TextView) findViewById(R.id.tv_replace);
        // This chain expects login info and a user model to be present when the screen opens.
        String mySelfPhone = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getMobile();
        tvPhone.setText(mySelfPhone);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvReplace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check is only possible when the password is kept locally, so without the
                // flag the step is skipped.
                if (ATCompileUtil.ATLogin.IS_ALLOW_SAVE_PWD) {
                    new CommonDialog2.Builder(getActivity())
                            .isEdit(true)
                            .setEditHint(UITools.getLocaleTextResource(R.string.input_login_pwd))
                            .setTitle(getString2(R.string.verify_original_password))
                            .setMessage(getString2(R.string.if_forget_password_use_verification_password))
                            .setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, View view, int which) {
                                    // Only the positive button is handled here; any other button
                                    // does nothing in this listener.
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // The input field is looked up in the dialog's own
                                            // view by R.id.edit_text.
                                            EditText editText = ((Dialog) dialog).findViewById(R.id.edit_text);
                                            // The entered text must equal the stored password
                                            // exactly, including case and spaces; a mismatch shows
                                            // a toast and opens nothing.
                                            if (editText.getText().toString().equals(ModuleApiManager.getAuthApi().getLoginInfo().getPassWord())) {
                                                gotoInputNewPhoneActivity();
                                            } else {
                                                Toast.makeText(getActivity(), R.string.password_error_try_again, Toast.LENGTH_LONG).show();
                                            }
                                            break;
                                    }
                                }
                            })
                            .create()
                            .show();
                } else {
                    gotoInputNewPhoneActivity();
                }
            }
        });
    }

    protected void gotoInputNewPhoneActivity() {
        // Reads the number back from the view that initViews filled from the login info.
        String oldPhone = tvPhone.getText().toString();
        String loginId = SharedPrefManager.getInstance(getContext()).getLoginName();
        boolean loginByPhone = false;  //是否为手机号登录
        // The flag is true only when the saved login name is exactly the displayed mobile number,
        // meaning the account signed in with the phone that is about to change.
        if (oldPhone.equals(loginId)) {
            loginByPhone = true;
        }
        Intent intent = NormalFragmentActivity.makeIntent(getActivity(), InputNewPhoneFragment.class);
        intent.putExtra("login_by_phone", loginByPhone);
        startActivity(intent);
    }


}
