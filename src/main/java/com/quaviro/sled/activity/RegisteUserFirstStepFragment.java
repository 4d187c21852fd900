package com.quaviro.sled.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.quaviro.sled.authentication.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.http.AuthService;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.view.ProgressDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Registration of a new user with name, mobile number and password (api/user/register).
 */
public class RegisteUserFirstStepFragment extends CMBaseFragment {
    protected EditText nameView, mobileView, passwordView;
    protected View registerButton;

    @Nullable
    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.registe_user_first_step_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        nameView = findViewById(R.id.name_view);
        mobileView = findViewById(R.id.mobile_view);
        passwordView = findViewById(R.id.password_view);
        registerButton = findViewById(R.id.register_button);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                progressDialog.setCancelable(false);
                progressDialog.show();
                AuthService.Instance.userRegister(nameView.getText().toString().trim(),
                        mobileView.getText().toString().trim(), passwordView.getText().toString())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<DataResult<Object>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(DataResult<Object> result) {
                                if (result.isS()) {
                                    progressDialog.success(getString2(R.string.signin_register_success), new com.quaviro.sled.util.Method.Action() {
                                        @Override
                                        public void invoke() {
                                            finish();
                                        }
                                    });
                                } else {
                                    progressDialog.error(result.getM(), null);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                progressDialog.error(CustomException.formatMessage(e, getString2(R.string.request_failed_try_again)), null);
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            }
        });
    }
}
