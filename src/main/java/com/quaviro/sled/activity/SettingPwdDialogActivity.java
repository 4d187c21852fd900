/*
 * Dialog-styled screen that asks the user to set a password. Behaviour depends on
 * ATCompileUtil.ATGlobal.MUST_RESET_FIRST_PWD: when it is set, cancel is hidden, back is swallowed
 * and OK goes straight to the change-password screen. Otherwise cancel, OK and back all post codes
 * to mHandler, which records the choice or opens that screen and then closes. The tip text is
 * passed through ToDBC and then stringFilter before it is shown.
 */
package com.quaviro.sled.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.SharedPrefManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingPwdDialogActivity extends CMBaseActivity implements View.OnClickListener{
    private TextView titleTv;
    private TextView contentTv;
    private Button cancelBtn;
    private Button okBtn;

    /**
     * Private message codes that tell mHandler which button was chosen.
     */
    private static final int CANCEL_CODE = 12;
    private static final int OK_CODE = 13;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppCompat needs the window feature requested before setContentView, so this order must
        // stay.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ui_show_setting_pwd_dialog_layout);
    }

    @Override
    protected void initViews() {
        super.initViews();
        cancelBtn = (Button)findViewById(R.id.cancel_btn);
        okBtn = (Button)findViewById(R.id.ok_btn);
        titleTv = (TextView)findViewById(R.id.title_tv);
        contentTv = (TextView)findViewById(R.id.content_tv);
        // Full-width characters are converted first and the result is then filtered, before the
        // tip text is shown.
        String contentStr = ToDBC(getText(R.string._setting_pwd_dialog_tip_text).toString());
        contentStr = stringFilter(contentStr);
        contentTv.setText(contentStr);
        if (ATCompileUtil.ATGlobal.MUST_RESET_FIRST_PWD) {
            cancelBtn.setVisibility(View.GONE);
            titleTv.setText(getText(R.string.ui_must_show_setting_pwd_dialog_title_tv).toString());
        }
    }

    /**
     * 清理过滤某些字符，如【】等
     */
    public static String stringFilter(String str) {
        // Chained replacements, then 『 and 』 removed, then a trim: "【注意】『x』！ " becomes "[注意]x!".
        str = str.replaceAll("【","[").replaceAll("】","]").replaceAll("！","!").replaceAll("：",":");
        String regEx = "[『』]"; // 清除掉特殊字符
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /**
     * 全角转半角
     */
    public static String ToDBC(String input) {
        // Full-width space (12288) becomes 32; chars strictly between 65280 and 65375, i.e.
        // 65281..65374, shift down by 65248 to 33..126, so 65313 becomes 65. Others are unchanged
        // and the length stays the same.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }

            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cancel always posts CANCEL_CODE; OK posts OK_CODE only when setting a password is
        // optional.
        int id = v.getId();
        if(id == R.id.cancel_btn){
            sendRequestSuccess(true);
        }else if(id == R.id.ok_btn){
            if (!ATCompileUtil.ATGlobal.MUST_RESET_FIRST_PWD) {
                sendRequestSuccess(false);
            } else { // 第一次登陆，必须设置密码
                // The mandatory path opens the change-password screen directly and closes, without
                // posting a message or recording anything.
                ModuleApiManager.getSettingApi().goChanagePwdActivity(SettingPwdDialogActivity.this, SettingPwdDialogActivity.this, true);
                finish();
            }
        }
    }

    private void sendRequestSuccess(boolean isCancel){
        if(isCancel){
            mHandler.sendEmptyMessage(CANCEL_CODE);
        }else{
            mHandler.sendEmptyMessage(OK_CODE);
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // When optional, back posts the cancel message and still passes the event to super; when
        // mandatory, returning true consumes it so back does nothing.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (!ATCompileUtil.ATGlobal.MUST_RESET_FIRST_PWD) {
                    sendRequestSuccess(true);
                } else { // 第一次登陆，必须设置密码
                    return true;
                }
                break;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Handler with no Looper argument, bound to the thread that creates the activity. Cancel
     * records for the logged-in user id that the dialog has appeared, then closes; OK opens the
     * change-password screen and closes without recording.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case CANCEL_CODE:{
                    SharedPrefManager.getInstance(SettingPwdDialogActivity.this).setHasAppearSettingsPwdDialog(ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), true);
                    finish();
                }break;
                case OK_CODE:{
                    ModuleApiManager.getSettingApi().goChanagePwdActivity(SettingPwdDialogActivity.this,SettingPwdDialogActivity.this, true);
                    finish();
                }break;
            }
        }
    };
}
