/*
 * Screen where the user types one mobile number and sends an enterprise invite for it. initViews
 * binds the views, hides the checkbox row for non-admin users and fills a label from the logged-in
 * user model, and the click handlers set up in initListeners rely on those bound views. Tapping OK
 * validates the number, shows a blocking progress dialog and calls ContactService.enterpriseInvite
 * on an IO thread with the checkbox state as its flag. The result comes back on the main thread,
 * where the dialog reports success or failure.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.utils.InputMethodManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.PatternUtil;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.view.ProgressDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import javax.annotation.Nullable;

public class ContactInputFragment extends CMBaseFragment {

    private ImageView backView;
    private CheckBox checkBox;

    private EditText numEdt;

    private TextView okTv;

    private TextView companyTvView;

    /**
     * Read once, when the fragment instance is constructed, so a change in login state later is
     * not reflected on this screen.
     */
    private boolean isAdmin = ModuleApiManager.getAuthApi().getLoginInfo().isAdmin();
    private LinearLayout layoutInvite;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_input_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = (ImageView) findViewById(R.id.back_view);
        numEdt = (EditText) findViewById(R.id.num_edt);
        okTv = (TextView) findViewById(R.id.ok_tv);
        checkBox = (CheckBox) findViewById(R.id.checkbox_invite);
        layoutInvite = (LinearLayout) findViewById(R.id.layout_invite);
        // INVISIBLE rather than GONE keeps the row's space in the layout, so the views below it do
        // not shift for non-admins, and the checkbox stays unchecked and unreachable.
        if(!isAdmin){
            layoutInvite.setVisibility(View.INVISIBLE);
        }
        companyTvView = (TextView)findViewById(R.id.company_tv_view);
        DUserModel userModel = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
        // The invite_him_join template is filled with the logged-in user's EName, giving the text
        // shown beside the checkbox.
        companyTvView.setText(StringUtil.format(getString2(R.string.invite_him_join),userModel.getEName()));
    }

    /**
     * Checks run in order and the first failure shows a short toast and returns false. A number
     * beginning with "99" skips every other check. An empty string fails before the pattern is
     * tried, so MOBILE_PATTERN only ever sees non-empty input.
     */
    public boolean validMobile(String mobile) {
        if (isTestMobile()) {
            return true;
        } else if (TextUtils.isEmpty(mobile)) {
            BaseApplication.Instance.postToast(getString2(R.string.please_enter_phone_number), Toast.LENGTH_SHORT);
            return false;
        }
        else if(!PatternUtil.MOBILE_PATTERN.matcher(mobile).matches()) {
            BaseApplication.Instance.postToast(getString2(R.string.phone_number_format_error), Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Reads the edit field directly rather than taking an argument. In the OK handler this is the
     * same text that is passed to validMobile, so "99123" is accepted whatever MOBILE_PATTERN
     * allows.
     */
    protected boolean isTestMobile() {
        return numEdt.getText().toString().startsWith("99");
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is captured before any request starts, so the value sent is fixed even
                // if the field is edited while the dialog is showing.
                final String mobile = numEdt.getText().toString();
                if(!validMobile(mobile)){
                    return;
                }

                final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getString2(R.string.being_send_invite));
                // Non-cancelable, so the user cannot dismiss the dialog while the request is in
                // flight; only the success or error callbacks change its state.
                progressDialog.setCancelable(false);
                progressDialog.show();

                // The two branches differ only in the boolean passed to enterpriseInvite: true
                // when the checkbox is ticked, false otherwise (always false for non-admins, whose
                // checkbox is hidden).
                if(checkBox.isChecked()) {
                    // The network call runs on the IO scheduler and the callbacks are delivered on
                    // the main thread, which the dialog and EditText updates below require. The
                    // Disposable is not kept, so the request is not cancelled if the screen
                    // closes.
                    ContactService.Instance.enterpriseInvite(mobile,true).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DataResult<Object>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(DataResult<Object> result) {
                            // The follow-up action hides the keyboard and clears the field, ready
                            // for the next number to be entered.
                            progressDialog.success(getString2(R.string.send_success), new Method.Action() {
                                @Override
                                public void invoke() {
                                    InputMethodManager.hideSoftInputFromWindow();
                                    numEdt.setText("");
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable e) {
                            // formatMessage is given invite_fail as a fallback text for the error
                            // shown in the dialog; the typed number is left in place so the user
                            // can retry.
                            progressDialog.error(CustomException.formatMessage(e, getString2(R.string.invite_fail)), null);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }else {
                    ContactService.Instance.enterpriseInvite(mobile, false).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DataResult<Object>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(DataResult<Object> result) {
                            progressDialog.success(getString2(R.string.send_success), new Method.Action() {
                                @Override
                                public void invoke() {
                                    InputMethodManager.hideSoftInputFromWindow();
                                    numEdt.setText("");
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable e) {
                            progressDialog.error(CustomException.formatMessage(e, getString2(R.string.invite_fail)), null);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }

            }
        });
    }
}
