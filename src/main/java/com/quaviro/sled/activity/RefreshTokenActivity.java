/*
 * Asks the user to log in again so a fresh access token can be returned to the caller. Tapping OK
 * runs HttpRequestClient.login on an IO thread. On success the activity finishes with RESULT_OK
 * and the token in the "accessToken" extra; on failure it shows a toast. Back, the back view and
 * cancel all finish with RESULT_CANCELED. The subscription field is shared between doLogin and
 * onDestroy, so an in-flight attempt is cancelled on a retry or when the screen is destroyed.
 */
package com.quaviro.sled.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.R;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class RefreshTokenActivity extends CMBaseActivity {

    /**
     * Holds the current login attempt; it is set in onSubscribe and disposed by the next doLogin
     * or by onDestroy.
     */
    private Disposable subscription;

    protected View okView, cancelView, progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.refresh_token_activity);

        // Without a logged-in session, the login screen is opened on top while this activity stays
        // in place.
        if(!ModuleApiManager.getAuthApi().isLogin())
            ModuleApiManager.getAuthApi().goLoginActivity(BaseApplication.Instance);

    }
    @Override
    protected void onDestroy() {
        // Only a live subscription is disposed; null or already-disposed ones need nothing.
        if(subscription == null || subscription.isDisposed()){

        }else{
            subscription.dispose();
        }
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        // System back goes through canceledFinish, so the caller sees RESULT_CANCELED rather than
        // the default result.
        canceledFinish();
    }
    @Override
    protected void initViews() {
        super.initViews();

        okView = findViewById(R.id.ok_view);
        cancelView = findViewById(R.id.cancel_view);
        progressBar = findViewById(R.id.progress_bar);

    }
    public void canceledFinish(){
        setResult(Activity.RESULT_CANCELED);
        super.finish();
    }
    @Override
    protected void initListeners() {
        super.initListeners();

        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canceledFinish();
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canceledFinish();
            }
        });
    }

    private void doLogin(){

        final String defaultErrorMsg = UITools.getLocaleTextResource(R.string.login_fail);
        progressBar.setVisibility(View.VISIBLE);
        // Disposing any earlier attempt means repeated taps cannot deliver two results.
        if(subscription == null || subscription.isDisposed()){

        }else{
            subscription.dispose();
        }
        Observable.create(new ObservableOnSubscribe<Pair<Boolean, String>>() {
            @Override
            public void subscribe(ObservableEmitter<Pair<Boolean, String>> emitter) throws Exception {
                try {
                    // Runs on an IO scheduler because of subscribeOn below, so the blocking
                    // network call stays off the main thread.
                    boolean isSuccess = HttpRequestClient.login();
                    if(isSuccess){
                        // The token is read back from SharedPrefManager after a successful login,
                        // not taken from login's boolean result.
                        String accessToken = SharedPrefManager.getInstance(CMBaseApplication.Instance).getAccessToken().token;
                        emitter.onNext(new Pair<Boolean, String>(true, accessToken));
                    }else{
                        emitter.onNext(new Pair<Boolean, String>(false, defaultErrorMsg));
                        emitter.onComplete();
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                    // Exceptions are turned into the same failure pair as a false result, so
                    // onError is not reached from this block.
                    emitter.onNext(new Pair<Boolean, String>(false, defaultErrorMsg));
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Pair<Boolean, String>>(){

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Pair<Boolean, String> booleanStringPair) {
                // first says whether login succeeded; second holds the token on success or the
                // message to show on failure.
                if(booleanStringPair.first){
                    Intent intent = new Intent();
                    intent.putExtra("accessToken", booleanStringPair.second);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                else
                    BaseApplication.Instance.postToast(booleanStringPair.second, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Saving the disposable here is what lets a later doLogin or onDestroy cancel this
                // attempt.
                subscription = d;
            }

            @Override
            public void onComplete() {

            }
        });
    }

}
