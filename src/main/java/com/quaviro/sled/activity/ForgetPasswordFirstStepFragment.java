/*
 * First step of a password reset. The user enters a mobile number, asks for an SMS code, then
 * submits the code for server verification. Both requests run on the io scheduler and deliver
 * results on the main thread. Each request shows a non-cancelable ProgressDialog, which then
 * displays the success or error message. After a successful check, the second-step fragment opens
 * with the number and the server's "idCode". The next button stays enabled only while both the
 * number and the code fields hold text.
 */
package com.quaviro.sled.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.quaviro.sled.authentication.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.http.CommonService;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.view.MobileVerifyView;
import com.quaviro.sled.view.ProgressDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class ForgetPasswordFirstStepFragment extends CMBaseFragment {
    protected View backView;
    protected MobileVerifyView mobileVerifyView;
    protected View nextButton;

    @Nullable
    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forget_password_first_step_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        mobileVerifyView = (MobileVerifyView) findViewById(R.id.mobile_verify_view);
        nextButton = findViewById(R.id.next_button);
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

        // An invalid number ends the handler before any dialog or request.
        mobileVerifyView.getVerifyCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String mobile = mobileVerifyView.mobileView.getText().toString();
                if(!mobileVerifyView.validMobile(mobile))
                    return;

                final ProgressDialog progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage(getString2(R.string.getting_verification_code));
                // The dialog cannot be cancelled, so it stays until the success or error call
                // replaces it.
                progressDialog.setCancelable(false);
                progressDialog.show();
                CommonService.Instance.checkMobileAndSendSms(mobile, 2)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<DataResult<HashMap<String, String>>>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(DataResult<HashMap<String, String>> result) {
                                // Uses the local "sent" text unless the server returned a
                                // non-empty message in getM.
                                String message = getString2(R.string.msg_has_been_sent_please_receive);
                                if(!TextUtils.isEmpty(result.getM()))
                                    message = result.getM();
                                progressDialog.success(message, null);
                                // The code countdown starts only after the SMS request succeeds. A
                                // failure leaves the button free to try again.
                                mobileVerifyView.verifyCodeCountdown();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Shows the exception's formatted message, or the load_failed text
                                // if it has none.
                                progressDialog.error(CustomException.formatMessage(e, getString2(R.string.load_failed)), null);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                // Runs right after subscribing, without waiting for the response, so the user can
                // type the code while the request is pending.
                mobileVerifyView.verifyCodeView.requestFocus();
            }
        });

        mobileVerifyView.delView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires the mobileView watcher below, which sets the same
                // INVISIBLE state.
                mobileVerifyView.mobileView.setText("");
                mobileVerifyView.delView.setVisibility(View.INVISIBLE);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the number through getMobile, whereas the get-code handler reads
                // mobileView's text directly.
                final String mobile = mobileVerifyView.getMobile();
                if(!mobileVerifyView.validMobile(mobile))
                    return;

                ProgressDialog progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getString2(R.string.in_the_validation));
                progressDialog.setCancelable(false);
                progressDialog.show();
                // Sends the entered code with the same 2 argument that the SMS request uses.
                CommonService.Instance.checkMobileAndVerifyCode(mobile, mobileVerifyView.getVerifyCode(), 2)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<DataResult<String>>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(final DataResult<String> result) {
                                // The second step opens only when the dialog calls this action
                                // after showing success.
                                progressDialog.success(getString2(R.string.verify_success), new Method.Action() {
                                    @Override
                                    public void invoke() {
                                        Intent intent = NormalFragmentActivity.makeIntent(getActivity(), ForgetPasswordSecondStepFragment.class);
                                        intent.putExtra("mobile", mobile);
                                        // getR of the verification result is passed on as "idCode"
                                        // next to the number.
                                        intent.putExtra("idCode", result.getR());

                                        // Whatever the second step returns, its result is ignored
                                        // and the running countdown is stopped.
                                        startActivityForResult(intent, baseActivity.new ActivityResultAction() {
                                            @Override
                                            public void run(Integer requestCode, Integer resultCode, Intent data) {
                                                mobileVerifyView.stopVerifyCodeCountdown();
                                            }
                                        });
                                    }
                                });
                            }

                            @Override
                            public void onError(Throwable e) {
                                progressDialog.error(CustomException.formatMessage(e, getString2(R.string.verify_fail)), null);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        });

        TextWatcher nextButtonStateListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The argument s is never read. The state depends only on both fields being
                // non-empty, so a filled number with an empty code leaves the button disabled.
                nextButton.setEnabled(mobileVerifyView.getMobile().length() > 0 && mobileVerifyView.getVerifyCode().length() > 0);
            }
        };
        // One watcher is shared by both fields, so a change in either one re-evaluates the button.
        mobileVerifyView.mobileView.addTextChangedListener(nextButtonStateListener);
        mobileVerifyView.verifyCodeView.addTextChangedListener(nextButtonStateListener);

        mobileVerifyView.mobileView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear control only while the number field has text.
                mobileVerifyView.delView.setVisibility(TextUtils.isEmpty(s.toString()) ? View.INVISIBLE : View.VISIBLE);
                mobileVerifyView.isFocus();
            }
        });

        // Sets the starting state by hand. Passing null works because the watcher ignores its
        // argument, and the button starts disabled when the fields are empty.
        mobileVerifyView.isFocus();
        nextButtonStateListener.afterTextChanged(null);
    }
}
