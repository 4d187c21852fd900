/*
 * The user types the current password and presses OK. A trimmed entry that passes isVerifiedPass
 * opens ChangePwdFragment in NormalFragmentActivity. The login info is loaded in onViewCreated.
 * The typed text is compared with the saved password only when the build flag
 * ATCompileUtil.ATLogin.IS_ALLOW_SAVE_PWD is on. Both buttons share a single onClick handler that
 * dispatches on the view id.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.settings.R;

/**
 * 验证当前密码后进入修改密码界面
 */
public class SettingPwdFragment extends CMBaseFragment implements View.OnClickListener {

    private Button backBtn, okBtn;
    private EditText pwdEt;
    private LoginInfo logInfo;
    /**
     * Set in onViewCreated to the base activity and readable from other classes through this
     * static field.
     */
    public static Activity activity;//获取本类的当前上下文

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_settings_pwd_layout, null);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // isVerifiedPass reads the saved password from this object, so it must be loaded before OK
        // is pressed.
        logInfo = ModuleApiManager.getAuthApi().getLoginInfo();
        activity = getBaseActivity();
    }

    protected void initViews() {
        super.initViews();
        backBtn = (Button) findViewById(R.id.back_btn);
        okBtn = (Button) findViewById(R.id.ok_btn);
        pwdEt = (EditText) findViewById(R.id.pwd_et);
    }

    protected void initListeners() {
        super.initListeners();
        backBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
    }

    /**
     * Returns false and shows a toast when the entry is empty, or when saving passwords is allowed
     * and the entry differs from the stored password. With the flag off, any non-empty text
     * passes.
     */
    private boolean isVerifiedPass(String pwd) {
        boolean flag = true;
        if (!TextUtils.isEmpty(pwd)) {
            if (ATCompileUtil.ATLogin.IS_ALLOW_SAVE_PWD && !pwd.equals(logInfo.getPassWord())) {
                Toast.makeText(getActivity(), R.string.password_mistake_enter_again, Toast.LENGTH_SHORT).show();
                flag = false;
            }
        } else {
            Toast.makeText(getActivity(), R.string.pwd_empty_please_input_again, Toast.LENGTH_SHORT).show();
            flag = false;
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            finish();
        } else if (id == R.id.ok_btn) {
            // The text is trimmed, so an entry of only spaces counts as empty.
            String pwdStr = pwdEt.getText().toString().trim();
            if (isVerifiedPass(pwdStr)) {
                Intent intent = NormalFragmentActivity.makeIntent(getActivity(), ChangePwdFragment.class);
                // Always passes is_first_forward as false when opening the change-password screen
                // from here.
                intent.putExtra("is_first_forward", false);
                startActivity(intent);
            }
        }

    }

}
