/*
 * Unlocks a locked account in three steps: the user enters an account name and mobile number,
 * requests an SMS code, then submits that code. Clicks on the code button and on the submit view
 * share one validation path in onClick. A successful code request stores the code id returned by
 * the server and starts a label countdown that blocks new requests; the unlock request later sends
 * that id with the typed code. After a successful unlock, a handler rewrites the dialog text once
 * per second while the dialog's own 3000 ms action opens the login screen. onDestroyView cancels
 * both the handler messages and the countdown.
 */
package com.quaviro.sled.activity;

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

import androidx.annotation.Nullable;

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
import com.quaviro.sled.util.PatternUtil;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ProgressDialog;
import com.quaviro.sled.view.ToastViewUitl;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import rx.extension.RxCountDown;

public class UnLockAccountFragment extends CMBaseFragment implements View.OnClickListener {
    private ImageView backImg;
    private EditText mobileEt, userNameEt, verifyCodeEt;
    public TextView getVerifyCodeTv;
    /**
     * Set only by a successful SMS-code response; until then it stays null, and a submit passes
     * null as the code id.
     */
    private String verifyCodeId = null;
    /**
     * Dialog for the unlock request, kept in a field because the handler updates its message after
     * the request succeeds.
     */
    private ProgressDialog progressDialog;
    //验证码倒计时订阅
    protected Disposable verifyCodeCountDownSubscription;

    private View submitView;
    /**
     * Seconds left shown in the success dialog; set to 3 on success and decremented by the handler
     * until it reaches 0.
     */
    private int mCurrentTime; //倒计时器

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.unlock_account_fragment, null);
    }


    @Override
    protected void initViews() {
        super.initViews();
        backImg = findViewById(R.id.back_img);
        submitView = findViewById(R.id.submit_view);
        mobileEt = findViewById(R.id.mobile_et);
        userNameEt = findViewById(R.id.user_name_et);
        verifyCodeEt = findViewById(R.id.verify_code_et);
        getVerifyCodeTv = findViewById(R.id.get_verify_code_tv);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backImg.setOnClickListener(this);
        submitView.setOnClickListener(this);
        getVerifyCodeTv.setOnClickListener(this);
    }

    /**
     * 获取验证码
     */
    private void getGetVerifyCodeRequest(String mobile, String userName) {
        // Uses its own local dialog, separate from the progressDialog field that the unlock flow
        // and the handler share.
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString2(R.string.getting_verification_code));
        progressDialog.setCancelable(false);
        progressDialog.show();
        ForgetPwdService forgetPwdService = new ForgetPwdService();
        forgetPwdService.getSMSVerifyCode4UnLockAccount(userName, mobile, new Observer<DataResult3<SmsCodeModule>>() {
            @Override
            public void onError(Throwable e) {
                // Shows the formatted failure text with the raw exception message appended
                // directly after it.
                progressDialog.error(CustomException.formatMessage(e,
                        getString2(R.string.load_failed)) + e.getMessage(), null);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(DataResult3<SmsCodeModule> result) {
                // A null result is ignored and the dialog is left as it is.
                if (result == null) return;

                if (result.isSuccess()) {
                    String hintErrorMessage = getString2(R.string.msg_has_been_sent_please_receive);
                    // A non-empty server message replaces the default sent text; the failure
                    // branch below follows the same rule with a load-failed default.
                    if (!TextUtils.isEmpty(result.getMessage()))
                        hintErrorMessage = result.getMessage();
                    progressDialog.success(hintErrorMessage, null);
                    // The code id is stored before the countdown starts, so a later submit can
                    // pair it with the typed code.
                    verifyCodeId = result.getData().getCodeId();
                    verifyCodeCountdown();
                } else {
                    String hintErrorMessage = getString2(R.string.load_failed);
                    if (!TextUtils.isEmpty(result.getMessage()))
                        hintErrorMessage = result.getMessage();
                    progressDialog.error(hintErrorMessage, null);
                }
            }
        });
    }

    /**
     * 解锁帐号
     */
    private void unLockAccountRequest(String userName, String mobile, String verificationCode, String verificationCodeId) {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString2(R.string.unlock_accounting_tip));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        ForgetPwdService forgetPwdService = new ForgetPwdService();
        forgetPwdService.unLockAccout(userName, mobile, verificationCode, verificationCodeId, new Observer<DataResult3<ForgetPwdModule>>() {
            @Override
            public void onError(Throwable e) {
                progressDialog.error(CustomException.formatMessage(e,
                        getString2(R.string.modify_personal_information_failure)), 2000, null);
            }
            @Override
            public void onComplete() {

            }
            @Override
            public void onSubscribe(Disposable d) {
            }
            @Override
            public void onNext(DataResult3<ForgetPwdModule> result) {
                if (result == null) return;
                if (result.isSuccess()) {
                    // Worked example: the handler fires at 1 s showing 3, at 2 s showing 2 and at
                    // 3 s showing 1, then stops at 0, while the dialog's 3000 ms action opens the
                    // login screen.
                    mCurrentTime = 3;
                    progressDialog.success("", 3000, new Method.Action() {
                        @Override
                        public void invoke() {
                            ModuleApiManager.getAuthApi().goLoginActivity(getActivity());
                        }
                    });
                    // The first tick is delayed by one second, and each tick reschedules itself
                    // while mCurrentTime is positive.
                    mHandler.sendEmptyMessageDelayed(UPDATE_DIALOG_MESSAGE, 1000);
                } else {
                    progressDialog.error(result.getMessage(), 2000, null);
                }

            }
        });
    }

    /**
     * 验证码倒计时
     */
    public void verifyCodeCountdown() {
        // The button stays disabled until the countdown completes or stopVerifyCodeCountdown runs,
        // which blocks repeated code requests.
        getVerifyCodeTv.setEnabled(false);
        // Disposing an earlier countdown keeps two subscriptions from writing to the same label.
        if (verifyCodeCountDownSubscription != null && !verifyCodeCountDownSubscription.isDisposed())
            verifyCodeCountDownSubscription.dispose();
        // The countdown runs on a new thread but is observed on the main thread, so the label
        // updates happen on the UI thread.
        RxCountDown.countdown(0, 1, TimeUnit.SECONDS, 60)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        getVerifyCodeTv.setText(UITools.getLocaleTextResource(com.quaviro.sled.common.R.string.get_verify_code));
                        getVerifyCodeTv.setEnabled(true);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stores the handle as soon as the subscription starts, so dispose works
                        // even before the first tick.
                        verifyCodeCountDownSubscription = d;
                    }

                    @Override
                    public void onNext(Integer integer) {
                        // Each emitted number is formatted into the retry label.
                        getVerifyCodeTv.setText(StringUtil.format(UITools.getLocaleTextResource(com.quaviro.sled.common.R.string.get_again), integer + ""));
                    }
                });
    }

    /**
     * 关闭验证码倒计时
     */
    public void stopVerifyCodeCountdown() {
        // Besides disposing the countdown, this resets the label, re-enables the button and clears
        // the typed code; onDestroyView calls it.
        if (verifyCodeCountDownSubscription != null && !verifyCodeCountDownSubscription.isDisposed())
            verifyCodeCountDownSubscription.dispose();
        getVerifyCodeTv.setText(UITools.getLocaleTextResource(com.quaviro.sled.common.R.string.get_verify_code));
        getVerifyCodeTv.setEnabled(true);
        verifyCodeEt.setText(null);
    }

    /**
     * 效验手机号码是否正确
     */
    public boolean validMobile(String mobile) {
        // Empty input gets its own message before the pattern is tried, so an empty string never
        // reaches the matcher.
        if (TextUtils.isEmpty(mobile)) {
            ToastViewUitl.makeText(getActivity().getApplicationContext(),
                    UITools.getLocaleTextResource(com.quaviro.sled.common.R.string.phone_number_cannot_be_empty), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!(PatternUtil.MOBILE_PATTERN.matcher(mobile)).matches()) {
            ToastViewUitl.makeText(getActivity().getApplicationContext(),
                    UITools.getLocaleTextResource(R.string.phone_number_format_error), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }


    /**
     * Checks the account name, then whether the mobile is empty, then the mobile format, and stops
     * at the first failure with one toast; onClick checks the code field, and only for submit.
     */
    private boolean check() {
        String userName = userNameEt.getText().toString().trim();
        String mobile = mobileEt.getText().toString().trim();
        String verifyCode = verifyCodeEt.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            ToastViewUitl.makeText(getActivity().getApplicationContext(),
                    UITools.getLocaleTextResource(R.string.enter_account), Toast.LENGTH_SHORT)
                    .show();
            return false;
        }

        if (TextUtils.isEmpty(mobile)) {
            ToastViewUitl.makeText(getActivity().getApplicationContext(),
                    UITools.getLocaleTextResource(R.string.please_enter_phone_number), Toast.LENGTH_SHORT)
                    .show();
            return false;
        }

        if (!validMobile(mobile)) {
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_img) {
            finish();
        } else if (id == R.id.submit_view || id == R.id.get_verify_code_tv) {
            String mobile = mobileEt.getText().toString().trim();
            String userName = userNameEt.getText().toString().trim();
            String verifyCode = verifyCodeEt.getText().toString().trim();
            // The network is checked before field validation, so with no connection only the
            // network toast appears.
            if (NetworkUtil.checkNetwork(getActivity())) {
                if (check()) {
                    if (id == R.id.get_verify_code_tv)
                        getGetVerifyCodeRequest(mobile, userName);
                    else if (id == R.id.submit_view) {
                        if (TextUtils.isEmpty(verifyCode)) {
                            ToastViewUitl.makeText(getActivity().getApplicationContext(),
                                    UITools.getLocaleTextResource(R.string.input_verify_code_edt), Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        // verifyCodeId is whatever the last successful code request stored, or
                        // null if none succeeded.
                        unLockAccountRequest(userName, mobile, verifyCode, verifyCodeId);
                    }
                }
            } else {
                Toast.makeText(getActivity(), UITools.getLocaleTextResource(R.string.problem_with_network_please_check_and_retry), Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing pending messages stops the dialog countdown from reaching the dialog after the
        // view is gone.
        mHandler.removeCallbacksAndMessages(null);
        stopVerifyCodeCountdown();
    }

    private static final int UPDATE_DIALOG_MESSAGE = 1;
    /**
     * Drives the once-per-second text of the unlock success dialog; messages other than
     * UPDATE_DIALOG_MESSAGE are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_DIALOG_MESSAGE:
                    // At zero no further message is posted, which ends the loop.
                    if (mCurrentTime > 0) {
                        String message = StringUtil.format(UITools.getLocaleTextResource(R.string.unlock_account_message), mCurrentTime);
                        progressDialog.setMessageText(message);
                        mCurrentTime -= 1;
                        mHandler.sendEmptyMessageDelayed(UPDATE_DIALOG_MESSAGE, 1000);
                    }
                    break;
            }
        }
    };
}
