package com.quaviro.sled.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.quaviro.sled.authentication.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.http.AuthService;
import com.quaviro.sled.httpclient.DataResult;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Shows the trial account the server gives (api/simulate/getSimulateAccount): its login name and
 * password.
 */
public class SimulateExperienceFragment extends CMBaseFragment {
    protected TextView accountView;

    @Nullable
    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.simulate_experience_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        accountView = findViewById(R.id.account_view);
        AuthService.Instance.getSimulateAccount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResult<JsonObject>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(DataResult<JsonObject> result) {
                        JsonObject account = result.getR();
                        if (!result.isS() || account == null) {
                            accountView.setText(result.getM());
                            return;
                        }
                        accountView.setText(getString(R.string.signin_simulate_account,
                                account.has("loginId") ? account.get("loginId").getAsString() : "",
                                account.has("password") ? account.get("password").getAsString() : ""));
                    }

                    @Override
                    public void onError(Throwable e) {
                        accountView.setText(CustomException.formatMessage(e, getString2(R.string.request_failed_try_again)));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
