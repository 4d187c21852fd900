/*
 * Drives a single-screen password reset: the user enters an account name, a mobile number, the
 * current password, a new password twice and an SMS code. The code button and both submit buttons
 * go through onClick. onClick reads and trims every field, checks the network, then runs the
 * shared validation in dealUpdatePwdFromSettings before it requests a code or resets the password.
 * A successful code request stores verifyCodeId and starts the button countdown, and resetPassword
 * later sends that id with the typed code. After a successful reset, mHandler counts down inside
 * updateSuccessDialog until the dialog opens the login screen, and onDestroyView stops both
 * timers.
 */
package com.quaviro.sled.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.authentication.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.http.ForgetPwdService;
import com.quaviro.sled.httpclient.DataResult3;
import com.quaviro.sled.module.ForgetPwdModule;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.module.SmsCodeModule;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.PatternUtil;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CheckedImageView2;
import com.quaviro.sled.view.ProgressDialog;
import com.quaviro.sled.view.ToastViewUitl;
import com.quaviro.sled.view.ViewUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import me.touko.core.utils.MD5Utils;

import rx.extension.RxCountDown;

/**
 * 忘记密码
 */

public class ForgetPasswordFragment extends CMBaseFragment implements View.OnClickListener {

    private ImageView backImg;
    private View submitView;
    private EditText newPwdEt;
    private EditText againPwdEt;
    private EditText pwdEt;
    private EditText mobileEt;
    private EditText userNameEt;
    private EditText verifyCodeEt;
    /**
     * Code id returned by a successful SMS request. It stays null until then and is passed
     * unchanged to resetPassword, so submitting before requesting a code sends null.
     */
    private String verifyCodeId = null;

    private CheckedImageView2 pwdCim;
    private CheckedImageView2 newPwdCim;
    private CheckedImageView2 againPwdCim;
    protected View changePasswordDelView;
    protected View newPasswordDelView;
    protected View newPasswordAgainDelView;

    /**
     * Handle of the running button countdown, captured in onSubscribe so that a new request or
     * stopVerifyCodeCountdown can dispose of the previous timer.
     */
    protected Disposable verifyCodeCountDownSubscription;

    public TextView getVerifyCodeTv;
    /**
     * Seconds shown in the success dialog. resetPassword sets it to 3, and mHandler decrements it
     * once per message.
     */
    private int mCurrentTime;
    private String pwdStr;

    private static final int UPDATE_DIALOG_MESSAGE = 12; // 更新提醒文字
    /**
     * Each UPDATE_DIALOG_MESSAGE writes the current seconds into updateSuccessDialog, decrements
     * them and reposts itself one second later while mCurrentTime is above zero. Starting from 3,
     * the dialog shows 3, 2 and 1 at about 1 s, 2 s and 3 s. The message that arrives with the
     * value 0 does nothing, which ends the chain.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_DIALOG_MESSAGE:
                    if (mCurrentTime > 0) {
                        String message = StringUtil.format(UITools
                                .getLocaleTextResource(R.string.change_new_password_message), mCurrentTime);
                        updateSuccessDialog.setMessageText(message);
                        mCurrentTime--;
                        mHandler.sendEmptyMessageDelayed(UPDATE_DIALOG_MESSAGE, 1000);
                    }
                    break;
            }
        }
    };
    /**
     * Created in resetPassword and read by mHandler. Handler messages are posted only after the
     * success branch there, so the dialog always exists when they run.
     */
    ProgressDialog updateSuccessDialog;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forget_password_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        findViewById(R.id.head_bar_layout).setVisibility(View.GONE);
        backImg = (ImageView) findViewById(R.id.back_img);

        submitView = findViewById(R.id.submit_view);

        newPwdEt = (EditText) findViewById(R.id.new_pwd_et);
        againPwdEt = (EditText) findViewById(R.id.again_pwd_et);
        pwdEt = (EditText) findViewById(R.id.pwd_et);
        mobileEt = (EditText) findViewById(R.id.mobile_et);
        userNameEt = (EditText) findViewById(R.id.user_name_et);
        verifyCodeEt = (EditText) findViewById(R.id.verify_code_et);
        getVerifyCodeTv = (TextView) findViewById(R.id.get_verify_code_tv);

        pwdCim = (CheckedImageView2) findViewById(R.id.pwd_change_password_visible_view);
        newPwdCim = (CheckedImageView2) findViewById(R.id.new_pwd_change_password_visible_view);
        againPwdCim = (CheckedImageView2) findViewById(R.id.again_pwd_change_password_visible_view);

        changePasswordDelView = findViewById(R.id.change_password_del_view);
        newPasswordDelView = findViewById(R.id.new_password_del_view);
        newPasswordAgainDelView = findViewById(R.id.new_password_again_del_view);

        // Android gives password input types a monospace face. Setting sans-serif keeps the three
        // password fields in the same face as the other text.
        pwdEt.setTypeface(Typeface.SANS_SERIF);
        newPwdEt.setTypeface(Typeface.SANS_SERIF);
        againPwdEt.setTypeface(Typeface.SANS_SERIF);

    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backImg.setOnClickListener(this);
        submitView.setOnClickListener(this);
        getVerifyCodeTv.setOnClickListener(this);

        // Ties each password field to its visibility toggle and its clear button. Each call must
        // pair a field with the toggle and delete view found for it in initViews.
        ViewUtil.cimVisibility(pwdEt, pwdCim, changePasswordDelView);
        ViewUtil.cimVisibility(newPwdEt, newPwdCim, newPasswordDelView);
        ViewUtil.cimVisibility(againPwdEt, againPwdCim, newPasswordAgainDelView);

        ViewUtil.cimOnCheckedChangeListener(pwdEt, pwdCim);
        ViewUtil.cimOnCheckedChangeListener(newPwdEt, newPwdCim);
        ViewUtil.cimOnCheckedChangeListener(againPwdEt, againPwdCim);

        // A second submit button that shares the submit_view branch of onClick.
        findViewById(R.id.forget_password_fragment_submit).setOnClickListener(this);

    }

    /**
     * Runs the checks in a fixed order and stops at the first failure with one toast: empty
     * account, empty new password, empty current password, empty repeated password, empty mobile,
     * new passwords that differ, mobile format, then the LoginInfo password rules. verifyCode is
     * received but not checked here; onClick checks it only for submit. Returns true only when
     * every check passes.
     */
    private boolean dealUpdatePwdFromSettings(String userName, String mobile, String oldPwd,
                                              String newPwd, String againPwd, String verifyCode) {

        if (isNotPass(userName, R.string.enter_account)) {
            return false;
        }

        if (isNotPass(newPwd, R.string.set_new_password_please)) {
            return false;
        }

        if (isNotPass(oldPwd, R.string.idcard_number_request)) {
            return false;
        }

        if (isNotPass(againPwd, R.string.set_new_password_again_please)) {
            return false;
        }

        if (isNotPass(mobile, R.string.please_enter_phone_number)) {
            return false;
        }

        if (!newPwd.equals(againPwd)) {
            ToastViewUitl.makeText(getActivity().getApplicationContext(), UITools.getLocaleTextResource(R.string.no_same_two_pwd_input_again),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!validMobile(mobile)) {
            return false;
        }

        // validPassword reports its reason through the OObject holder, and that value becomes the
        // toast text.
        OObject<String> errorMsg = new OObject<>();
        if (!LoginInfo.validPassword(newPwd, errorMsg)) {
            ToastViewUitl.makeText(getActivity().getApplicationContext(), errorMsg.get(),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Returns true, meaning the check failed, for null or empty input after showing the toast for
     * the given string resource. Non-empty input returns false with no toast.
     */
    private boolean isNotPass(String str, @StringRes int id) {
        boolean result = false;
        if (TextUtils.isEmpty(str)) {
            ToastViewUitl.makeText(getActivity().getApplicationContext(),
                    UITools.getLocaleTextResource(id), Toast.LENGTH_SHORT).show();
            result = true;
        }
        return result;
    }


    /**
     * 获取验证码
     *
     * @param mobile   手机号码
     * @param userName 用户名
     */
    private void getGetVerifyCodeRequest(final String mobile, final String userName) {
        // A dialog the user cannot cancel covers the request. The same dialog later shows the
        // success or error text, so this method never dismisses it separately.
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString2(R.string.getting_verification_code));
        progressDialog.setCancelable(false);
        progressDialog.show();
        ForgetPwdService forgetPwdService = new ForgetPwdService();
        forgetPwdService.getSMSVerifyCode4PasswordReset(userName, mobile, new io.reactivex.Observer<DataResult3<SmsCodeModule>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(DataResult3<SmsCodeModule> dataResult) {

                // A null result returns early and leaves the dialog as it is.
                if (dataResult == null) return;
                if (dataResult.isSuccess()) {
                    String msg = getString2(R.string.msg_has_been_sent_please_receive);
                    // A server message, when present, replaces the default text; the failure
                    // branch below does the same.
                    if (!TextUtils.isEmpty(dataResult.getMessage())) {
                        msg = dataResult.getMessage();
                    }
                    progressDialog.success(msg, null);
                    // The code id is stored before the countdown starts, so a following submit can
                    // send it with the typed code.
                    verifyCodeId = dataResult.getData().getCodeId();
                    verifyCodeCountdown();
                } else {
                    String msg = getString2(R.string.load_failed);
                    if (!TextUtils.isEmpty(dataResult.getMessage())) {
                        msg = dataResult.getMessage();
                    }
                    progressDialog.error(msg, null);
                }
            }

            @Override
            public void onError(Throwable e) {
                // CustomException.formatMessage turns the throwable into text and falls back to
                // load_failed.
                progressDialog.error(CustomException.formatMessage(e, getString2(R.string.load_failed)), null);
            }

            @Override
            public void onComplete() {

            }

        });

    }


    /**
     * Shows updateSuccessDialog, then calls passwordReset with the account, the mobile, the code,
     * the stored code id and both passwords. On success the dialog stays 3000 ms before opening
     * the login screen while mHandler rewrites its text each second. On failure the server or
     * formatted error shows for 2000 ms.
     */
    private void resetPassword(String userName, String mobile, String verifyCode, String verifyCodeId,
                               String oldPwd, String newPassword) {

        // The current time in milliseconds is the nonce combined with the key, the secret and
        // every request field in the MD5 call.
        String nonce = String.valueOf(System.currentTimeMillis());
        MD5Utils.MD5(APP_KEY + nonce + SECRET + userName + mobile + verifyCode + verifyCodeId + oldPwd + newPassword);

        updateSuccessDialog = new ProgressDialog(getContext());
        updateSuccessDialog.setMessage(getString2(R.string.activity_forget_pwd_modify));
        updateSuccessDialog.setCancelable(false);
        updateSuccessDialog.setCanceledOnTouchOutside(false);
        updateSuccessDialog.show();
        ForgetPwdService forgetPwdService = new ForgetPwdService();
        forgetPwdService.passwordReset(getContext(), userName, mobile, verifyCode,
                verifyCodeId, oldPwd, newPassword, new io.reactivex.Observer<DataResult3<ForgetPwdModule>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DataResult3<ForgetPwdModule> dataResult) {

                        if (dataResult == null) return;
                        if (dataResult.isSuccess()) {

                            // Must be set before the first handler message; starting at 3 matches
                            // the 3000 ms success display.
                            mCurrentTime = 3;
                            updateSuccessDialog.success("", 3000, new Method.Action() {
                                @Override
                                public void invoke() {
                                    ModuleApiManager.getAuthApi().goLoginActivity(getActivity());
                                }
                            });

                            // The first tick comes one second later and replaces the empty success
                            // text the dialog showed first.
                            mHandler.sendEmptyMessageDelayed(UPDATE_DIALOG_MESSAGE, 1000);

                        } else {
                            updateSuccessDialog.error(dataResult.getMessage(), 2000, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        updateSuccessDialog.error(CustomException.formatMessage(e,
                                getString2(R.string.modify_personal_information_failure)), 2000, null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Disables the code button and relabels it with each countdown value; when the countdown
     * completes, the default label returns and the button is enabled again. Any countdown still
     * running is disposed first, so repeated successful requests never leave two timers writing to
     * the button.
     */
    public void verifyCodeCountdown() {
        getVerifyCodeTv.setEnabled(false);
        if (verifyCodeCountDownSubscription != null && !verifyCodeCountDownSubscription.isDisposed()) {
            verifyCodeCountDownSubscription.dispose();
        }
        // The countdown runs on a new thread but is observed on the main thread, because onNext
        // and onComplete change the TextView.
        RxCountDown.countdown(0, 1, TimeUnit.SECONDS, 60).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<Integer>() {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                getVerifyCodeTv.setText(UITools.getLocaleTextResource(com.quaviro.sled.common.R.string.get_verify_code));
                getVerifyCodeTv.setEnabled(true);
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                verifyCodeCountDownSubscription = disposable;
            }

            @Override
            public void onNext(Integer aLong) {
//                eg: 59秒后重试
                getVerifyCodeTv.setText(StringUtil.format(UITools
                        .getLocaleTextResource(com.quaviro.sled.common.R.string.get_again), "" + aLong));
            }
        });
    }

    /**
     * Disposing skips onComplete, so this method restores the label and the enabled state itself
     * and also clears the typed code.
     */
    public void stopVerifyCodeCountdown() {
        if (verifyCodeCountDownSubscription != null && !verifyCodeCountDownSubscription.isDisposed()) {
            verifyCodeCountDownSubscription.dispose();
        }
        getVerifyCodeTv.setText(UITools.getLocaleTextResource(com.quaviro.sled.common.R.string.get_verify_code));
        getVerifyCodeTv.setEnabled(true);
        verifyCodeEt.setText(null);
    }

    /**
     * Empty input gets its own toast before the pattern check. Any non-empty value that
     * MOBILE_PATTERN does not fully match gets the format-error toast.
     */
    public boolean validMobile(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            ToastViewUitl.makeText(getActivity().getApplicationContext(), UITools.getLocaleTextResource(com.quaviro.sled.common.R.string.phone_number_cannot_be_empty),
                    Toast.LENGTH_SHORT).show();
            return false;

        } else if (!PatternUtil.MOBILE_PATTERN.matcher(mobile).matches()) {
            ToastViewUitl.makeText(getActivity().getApplicationContext(), UITools.getLocaleTextResource(R.string.phone_number_format_error),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String SECRET = "YOUR_APP_SECRET";

    /**
     * Back closes the screen. The code button and both submit buttons read and trim all six
     * fields, require a network and pass the full validation before they branch. The code button
     * then requests an SMS, while submit also requires a non-empty code before calling
     * resetPassword.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.back_img) {
            finish();
        } else if (id == R.id.submit_view || id == R.id.get_verify_code_tv
                || id == R.id.forget_password_fragment_submit) {

            String oldPwdStr = pwdEt.getText().toString().trim();
            String newPwdStr = newPwdEt.getText().toString().trim();
            String againPwdStr = againPwdEt.getText().toString().trim();
            String mobile = mobileEt.getText().toString().trim();
            String userName = userNameEt.getText().toString().trim();
            String verifyCode = verifyCodeEt.getText().toString().trim();

            if (NetworkUtil.checkNetwork(getActivity())) {

                boolean isCheck = dealUpdatePwdFromSettings(userName, mobile, oldPwdStr, newPwdStr, againPwdStr, verifyCode);
                if (!isCheck) {
                    return;
                }


                if (id == R.id.get_verify_code_tv) {
                    getGetVerifyCodeRequest(mobile, userName);

                } else if (id == R.id.submit_view || id == R.id.forget_password_fragment_submit) {

                    if (TextUtils.isEmpty(verifyCode)) {
                        ToastViewUitl.makeText(getActivity()
                                        .getApplicationContext(),
                                UITools.getLocaleTextResource(R.string.input_verify_code_edt), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The new password is kept in pwdStr and also passed on to resetPassword.
                    pwdStr = newPwdStr;
                    resetPassword(userName, mobile, verifyCode, verifyCodeId, oldPwdStr, pwdStr);

                }

            } else {
                // Without a network no validation runs; only this toast appears.
                Toast.makeText(getActivity(), UITools.getLocaleTextResource(R.string.problem_with_network_please_check_and_retry),
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping queued messages keeps the dialog countdown from touching updateSuccessDialog
        // after the view is gone. stopVerifyCodeCountdown then disposes of the button timer and
        // resets the code views.
        mHandler.removeCallbacksAndMessages(null);
        stopVerifyCodeCountdown();
    }
}
