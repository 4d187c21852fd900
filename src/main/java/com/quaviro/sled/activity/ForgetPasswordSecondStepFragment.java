/*
 * Second step of a password reset. It takes a mobile number and an id code from the launching
 * intent, collects the new password twice and sends it to AuthService.resetPsw. A shared
 * TextWatcher enables the complete button only while both fields hold 6 to 16 characters. On click
 * the two passwords must match and pass LoginInfo.validPassword. The password then goes through
 * BingoTouchHelper2.encryptChangePassword before the request, and success leads to the login
 * screen.
 */
package com.quaviro.sled.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;

import bingo.touch.link.BingoTouchHelper2;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.authentication.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.http.AuthService;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.view.CheckedImageView2;
import com.quaviro.sled.view.ProgressDialog;
import com.quaviro.sled.view.ViewUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ForgetPasswordSecondStepFragment extends CMBaseFragment {

    protected View backView;
    protected EditText newPasswordView;
    protected View newPasswordDelView;
    protected EditText newPasswordAgainView;
    protected View newPasswordAgainDelView;
    protected View completeButton;
    /**
     * Filled from intent extras in onCreate; Intent.getStringExtra gives null when an extra is
     * absent.
     */
    protected String mobile;
    protected String idCode;
    protected CheckedImageView2 cimNewPasswordVisibleView;
    protected CheckedImageView2 cimNewPasswordAgainVisibleView;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forget_password_second_step_fragment, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras are read once here and later sent unchanged with the reset request.
        Intent intent = getIntent();
        mobile = intent.getStringExtra("mobile");
        idCode = intent.getStringExtra("idCode");

    }

    @Override
    protected void initViews() {
        super.initViews();

        backView = findViewById(R.id.back_view);
        newPasswordView = (EditText)findViewById(R.id.new_password_view);
        newPasswordDelView = findViewById(R.id.new_password_del_view);
        newPasswordAgainView = (EditText)findViewById(R.id.new_password_again_view);
        newPasswordAgainDelView = findViewById(R.id.new_password_again_del_view);
        completeButton = findViewById(R.id.complete_button);
        cimNewPasswordVisibleView = (CheckedImageView2) findViewById(R.id.new_password_visible_view);
        cimNewPasswordAgainVisibleView = (CheckedImageView2) findViewById(R.id.new_password_again_visible_view);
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

        ViewUtil.cimVisibility(newPasswordView, cimNewPasswordVisibleView, newPasswordDelView);
        ViewUtil.cimOnCheckedChangeListener(newPasswordView, cimNewPasswordVisibleView);

        ViewUtil.cimVisibility(newPasswordAgainView, cimNewPasswordAgainVisibleView, newPasswordAgainDelView);
        ViewUtil.cimOnCheckedChangeListener(newPasswordAgainView, cimNewPasswordAgainVisibleView);

        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text is taken as typed, without trimming, so surrounding spaces count toward
                // both the match and the length rule.
                String newPassword = newPasswordView.getText().toString();
                String newPasswordAgain = newPasswordAgainView.getText().toString();

                // The match is checked before the password rules, so a click shows at most one
                // toast.
                if (!newPassword.equals(newPasswordAgain)) {
                    BaseApplication.Instance.postToast(getString2(R.string.no_same_two_pwd_input_again), 0);
                    return;
                }

                OObject<String> errorMsg = new OObject<>();
                if (!LoginInfo.validPassword(newPassword, errorMsg)) {
                    BaseApplication.Instance.postToast(errorMsg.get(), 0);
                    return;
                }

                final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getString2(R.string.activity_forget_pwd_modify));
                progressDialog.setCancelable(false);
                progressDialog.show();

                // Only this encrypted form of the new password is sent; idCode and mobile go as
                // received.
                String encryptStr = BingoTouchHelper2.encryptChangePassword(newPassword);

                // The request runs on the io scheduler, and results arrive on the main thread,
                // where the dialog is updated.
                AuthService.Instance.resetPsw(idCode, mobile, encryptStr).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Object>() {
                            @Override
                            public void onSubscribe(Disposable disposable) {

                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                progressDialog.error(CustomException.formatMessage(e, getString2(R.string.modify_personal_information_failure)), null);
                            }

                            @Override
                            public void onNext(Object o) {
                                // Any emitted value counts as success: the dialog shows
                                // modify_success and its callback opens the login screen.
                                progressDialog.success(getString2(R.string.modify_success), new Method.Action() {
                                    @Override
                                    public void invoke() {
                                        ModuleApiManager.getAuthApi().goLoginActivity(getActivity());
                                    }
                                });
                            }
                        });
            }
        });


        TextWatcher completeButtonStateListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The bounds are exclusive: a length of 5 disables the button, 6 through 16 enable
                // it, and 17 disables it. Both fields must qualify.
                completeButton.setEnabled(newPasswordView.getText().length() > 5
                        && newPasswordView.getText().length() < 17
                        && newPasswordAgainView.getText().length() > 5
                        && newPasswordAgainView.getText().length() < 17);
            }
        };

        newPasswordView.addTextChangedListener(completeButtonStateListener);
        newPasswordAgainView.addTextChangedListener(completeButtonStateListener);

        // Called once directly so the button starts in the right state before any typing. The body
        // never reads its argument, so null is fine.
        completeButtonStateListener.afterTextChanged(null);
    }
}
