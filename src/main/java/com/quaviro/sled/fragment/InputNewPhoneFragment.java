/*
 * Lets the user enter a new phone number, request an SMS code for it, verify that code, and then
 * move the account to the new number. The send-code button validates the number, shows a blocking
 * progress dialog, and calls checkMobileAndSendSms on an IO thread, with results handled on the
 * main thread. The next button calls checkMobileAndVerifyCode. Only when the success dialog's
 * action runs does it call changeMobile with the value from the verification result, and then it
 * offers a re-login that logs out. Text watchers enable the next button only while both fields
 * have text, and isInvalid decides which server errors close the screen.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.CommonService;
import com.quaviro.sled.http.SettingService;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.rx.DataResultException;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CommonDialogSingle;
import com.quaviro.sled.view.MobileVerifyView;
import com.quaviro.sled.view.ProgressDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class InputNewPhoneFragment extends CMBaseFragment {
    /**
     * Intent extra key read in initViews; when it is true, the final dialog keeps the
     * phone-replaced wording instead of the generic modified-successfully text.
     */
    public static final String LOGIN_BY_PHONE = "login_by_phone";
    private ImageView backImg;
    private MobileVerifyView mobileVerifyView;
    private View nextButton;
    /**
     * Stays false when the extra is absent.
     */
    private boolean isLoginByPhone = false;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A null root means the layout's own root layout attributes are not resolved against the
        // container here.
        return inflater.inflate(R.layout.activity_settings_input_new_phone_layout, null);
    }

    @Override
    protected void initViews() {
        super.initViews();

        backImg = (ImageView) findViewById(R.id.back_img);
        mobileVerifyView = (MobileVerifyView) findViewById(R.id.mobile_verify_view);
        nextButton = findViewById(R.id.next_button);
        mobileVerifyView.setTvMobileView(getString2(R.string.new_phone));
        // Must be read before any change-mobile response arrives, because the onNext below chooses
        // its message from this flag.
        isLoginByPhone = getIntent().getBooleanExtra(LOGIN_BY_PHONE, false);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Send-code flow: validate, block the UI, request the SMS, and start the countdown on
        // success.
        mobileVerifyView.getVerifyCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String mobile = mobileVerifyView.mobileView.getText().toString();
                // An invalid number starts no request and shows no progress dialog.
                if (!mobileVerifyView.validMobile(mobile))
                    return;
                final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getString2(R.string.getting_verification_code));
                // Not cancelable, so the user cannot dismiss it while the request is in flight.
                progressDialog.setCancelable(false);
                progressDialog.show();
                // The literal 1 is also passed to checkMobileAndVerifyCode below. Work runs on the
                // IO scheduler, and callbacks come back on the main thread so the dialogs can be
                // touched.
                CommonService.Instance.checkMobileAndSendSms(mobile, 1)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((new Observer<DataResult<HashMap<String, String>>>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(DataResult<HashMap<String, String>> dataResult) {
                                // A non-empty server message m replaces the default "sent" text.
                                String message = getString2(R.string.msg_has_been_sent_please_receive);
                                if (!TextUtils.isEmpty(dataResult.getM()))
                                    message = dataResult.getM();
                                progressDialog.success(message, null);
                                // The resend countdown starts only after a successful send.
                                mobileVerifyView.verifyCodeCountdown();
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (e instanceof DataResultException) {
                                    progressDialog.dismiss();
                                    DataResultException dataResultException = (DataResultException) e;
                                    // The result payload r is read as a raw Map and may be null;
                                    // it is checked before use.
                                    Map map = (Map) dataResultException.getDataResult().getR();
                                    String errorString = getString2(R.string.phone_number_registered_input_other_phone_number);
                                    if (!TextUtils.isEmpty(dataResultException.getDataResult().getM()))
                                        errorString = dataResultException.getDataResult().getM();
                                    // Only a payload with result "1" shows the reminder dialog and
                                    // stops here. Any other DataResultException, or any other
                                    // error, falls through to the generic error line with
                                    // load_failed as the fallback text.
                                    if (map != null && "1".equals(map.get("result"))) {
                                        new CommonDialogSingle((Activity) getContext()).showCommonDialog(getString2(R.string.reminder), false, errorString, getString2(R.string.close), null, true);
                                        return;
                                    }
                                }
                                progressDialog.error(CustomException.formatMessage(e, getString2(R.string.load_failed)), null);
                            }

                            @Override
                            public void onComplete() {

                            }
                        }));
                // Focus moves to the code field as soon as the request is subscribed, without
                // waiting for the response.
                mobileVerifyView.verifyCodeView.requestFocus();
            }
        });
        mobileVerifyView.delView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the number and hides the delete icon at once; the text watcher below
                // would also hide it for empty text.
                mobileVerifyView.mobileView.setText("");
                mobileVerifyView.delView.setVisibility(View.INVISIBLE);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the number through getMobile(), while the send-code handler reads
                // mobileView's text directly.
                final String mobile = mobileVerifyView.getMobile();
                if (!mobileVerifyView.validMobile(mobile))
                    return;

                final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(InputNewPhoneFragment.this.getString2(R.string.in_the_validation));
                progressDialog.setCancelable(false);
                progressDialog.show();

                CommonService.Instance.checkMobileAndVerifyCode(mobile, mobileVerifyView.getVerifyCode(), 1).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<DataResult<String>>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(final DataResult<String> dataResult) {
                                // changeMobile starts inside the success dialog's action, so the
                                // second request begins only after that action is invoked.
                                progressDialog.success(getString2(R.string.verify_success), new Method.Action() {
                                    @Override
                                    public void invoke() {
                                        // Passes the verified number together with the r value
                                        // returned by the verification call.
                                        SettingService.Instance.changeMobile(mobile, dataResult.getR())
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new Observer<DataResult<String>>() {
                                                    @Override
                                                    public void onSubscribe(Disposable d) {

                                                    }

                                                    @Override
                                                    public void onNext(DataResult<String> stringDataResult) {

                                                        String message = InputNewPhoneFragment.this.getString2(R.string.phone_number_replaced_use_new_phone_number_to_login);
                                                        if (!isLoginByPhone)
                                                            message = UITools.getLocaleTextResource(R.string.modify_successfully);
                                                        // Formats the message with the field's current text,
                                                        // not with the captured mobile value.
                                                        message = StringUtil.format(message, mobileVerifyView.mobileView.getText());

                                                        new CommonDialogSingle(getActivity()).showCommonDialog(
                                                                UITools.getLocaleTextResource(R.string.reminder),
                                                                false,
                                                                message,
                                                                getString2(R.string.re_login),
                                                                new Method.Action1<String>() {
                                                                    @Override
                                                                    public void invoke(String s) {
                                                                        // Pressing re-login only calls logout on the auth
                                                                        // API.
                                                                        ModuleApiManager.getAuthApi().logout();
                                                                    }
                                                                },
                                                                true);
                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        // If isInvalid returns true, the dialog is gone and
                                                        // the screen has already gone back.
                                                        if (isInvalid(e, progressDialog))
                                                            return;
                                                        progressDialog.error(CustomException.formatMessage(e, UITools.getLocaleTextResource(R.string.verify_fail)), null);
                                                    }

                                                    @Override
                                                    public void onComplete() {

                                                    }
                                                });
                                    }
                                });
                            }

                            @Override
                            public void onError(Throwable e) {
                                // The same error policy as the change-mobile step, with
                                // verify_fail as the fallback message.
                                if (isInvalid(e, progressDialog))
                                    return;
                                progressDialog.error(CustomException.formatMessage(e, InputNewPhoneFragment.this.getString2(R.string.verify_fail)), null);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        });

        // One watcher shared by both fields, so editing either one re-evaluates the button.
        TextWatcher nextButtonStateListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enabled only when both the number and the code are non-empty, for example "138…"
                // with an empty code stays disabled.
                nextButton.setEnabled(mobileVerifyView.getMobile().length() > 0
                        && mobileVerifyView.getVerifyCode().length() > 0);
            }
        };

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
                mobileVerifyView.delView.setVisibility(TextUtils.isEmpty(s.toString()) ? View.INVISIBLE : View.VISIBLE);
                mobileVerifyView.isFocus();
            }
        });

        mobileVerifyView.isFocus();
        // The argument is ignored, so passing null is allowed; this sets the initial button state
        // before any typing.
        nextButtonStateListener.afterTextChanged(null);
    }

    /**
     * Returns true only for a DataResultException whose isS() is true: it dismisses the dialog and
     * goes back. A non-DataResultException returns false without touching the dialog. A
     * DataResultException with isS() false first shows the server message m and then returns
     * false, so the caller still runs its own error display.
     */
    private boolean isInvalid(Throwable throwable, final ProgressDialog progressDialog) {
        if (throwable instanceof DataResultException) {
            DataResultException dataResultException = (DataResultException) throwable;
            com.quaviro.sled.httpclient.DataResult dataResult = dataResultException.getDataResult();
            if (!dataResult.isS()) {
                progressDialog.error(dataResult.getM(), null);
                return false;
            }
        } else
            return false;

        progressDialog.dismiss();
        onBackPressed();
        return true;
    }
}
