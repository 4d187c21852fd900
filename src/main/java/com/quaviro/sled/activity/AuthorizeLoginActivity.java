/*
 * Lets another app sign its user in with the account already logged into this app, returning an
 * authorization code for the requesting client. The caller supplies its package, an activity
 * action and a client id, and any missing value is reported back at once. If nobody is logged in,
 * the screen relaunches itself with the same extras after login. Otherwise the client's name and
 * logo are fetched and shown beside the current user, and the login button checks that the client
 * id belongs to the calling package before requesting a code. Most results go back by starting the
 * caller's action with a resultCode extra, while HTTP failures and missing addressing return
 * through setResult.
 */
package com.quaviro.sled.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.R;
import com.quaviro.sled.http.SsoClientModel;
import com.quaviro.sled.http.SsoService;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.nostra13.universalimageloader.extension.BGImageLoader;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

import retrofit2.HttpException;
import retrofit2.Response;

public class AuthorizeLoginActivity extends CMBaseActivity {
    /**
     * These result codes travel either as the resultCode extra set by callback or as the activity
     * result set by setResult.
     */
    public final static int RESPONSE_CANCEL = 100;
    public final static int RESPONSE_ERROR_LOAD_CLIENT_FAIL = 101;
    public final static int RESPONSE_ERROR_CLIENT_UNABLED = 102;
    public final static int RESPONSE_ERROR_REQUEST_FAIL = 103;
    public final static int RESPONSE_ERROR_ILLEGAL_ARGUMENT = 104;
    public final static int RESPONSE_OK = 200;

    protected String thirdPartyPackageName;
    protected String thirdPartyActivityActionName;
    protected String clientId;
    protected boolean isAuthorizing;

    protected SwipeRefreshLayout swipeRefreshLayout;
    protected View bodyLayout;
    protected ImageView appIconView;
    protected TextView appNameView;
    protected ImageView userPhotoView;
    protected TextView userNameView;
    protected View loginView;
    protected TextView loginTextView;
    protected ProgressBar progressbar;
    protected View backView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        thirdPartyPackageName = intent.getStringExtra("package_name");
        thirdPartyActivityActionName = intent.getStringExtra("activity_action_name");
        clientId = intent.getStringExtra("client_id");

        // The checks run in order and each one overwrites the message, so when several values are
        // missing the last one wins: missing both package_name and client_id reports "client_id
        // required".
        String errorMsg = null;
        if(TextUtils.isEmpty(thirdPartyPackageName))
            errorMsg = "package_name required";
        if(TextUtils.isEmpty(thirdPartyActivityActionName))
            errorMsg = "activity_action_name required";
        if(TextUtils.isEmpty(clientId))
            errorMsg = "client_id required";
        if(!TextUtils.isEmpty(errorMsg)) {
            Intent resIntent = new Intent();
            resIntent.putExtra("error", "Illegal Argument");
            resIntent.putExtra("error_description", errorMsg);
            // Without a package and an action there is no activity to start, so the error goes
            // back only as this activity's result; a missing client_id alone is sent to the
            // caller's action.
            if(TextUtils.isEmpty(thirdPartyPackageName) || TextUtils.isEmpty(thirdPartyActivityActionName)) {
                setResult(RESPONSE_ERROR_ILLEGAL_ARGUMENT, resIntent);
                finish();
            } else {
                callback(RESPONSE_ERROR_ILLEGAL_ARGUMENT, resIntent);
            }
            return;
        }

        // With no login, the session is cleared, and a listener relaunches this screen from the
        // activity that completes the login, passing the same three extras.
        if(!ModuleApiManager.getAuthApi().isLogin()) {
            ModuleApiManager.getAuthApi().logout();
            ModuleApiManager.getAuthApi().addLoggedListener(new Method.Action1<Activity>() {
                @Override
                public void invoke(Activity activity) {
                    Intent intent = new Intent(activity, AuthorizeLoginActivity.class);
                    intent.putExtra("package_name", thirdPartyPackageName);
                    intent.putExtra("activity_action_name", thirdPartyActivityActionName);
                    intent.putExtra("client_id", clientId);
                    activity.startActivity(intent);
                }
            });
            return;
        }

        // The layout and the client lookup happen only after all arguments are valid and a user is
        // logged in.
        setContentView(R.layout.authorize_login_activity);

        loadClientInfo();
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        bodyLayout = findViewById(R.id.body_layout);
        appIconView = findViewById(R.id.app_icon_view);
        appNameView = findViewById(R.id.app_name_view);
        userPhotoView = findViewById(R.id.user_photo_view);
        userNameView = findViewById(R.id.user_name_view);
        loginView = findViewById(R.id.login_view);
        loginTextView = findViewById(R.id.login_text_view);
        progressbar = findViewById(R.id.progressbar);

        // The swipe layout serves only as a loading spinner, so pull-to-refresh is turned off.
        swipeRefreshLayout.setEnabled(false);

        headBarTitleView.setText(UITools.getString(R.string._N_Login, UITools.getString(R.string._app_name)));
        // Fills the user half of the screen with the logged-in account's name and avatar.
        DUserModel loginUser = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
        userNameView.setText(loginUser.getName());
        ModuleApiManager.getContactApi().setAvatar(userPhotoView, 1, loginUser.getUserId(), loginUser.getName());
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAuthorize();
                callback(RESPONSE_CANCEL, null);
            }
        });
        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isAuthorizing) {
                    cancelAuthorize();
                } else {
                    authorize();
                }
            }
        });
    }

    protected void loadClientInfo() {
        // The body stays hidden until the client info arrives. The request runs on an IO thread,
        // and its results are handled on the main thread.
        bodyLayout.setVisibility(View.INVISIBLE);
        swipeRefreshLayout.setRefreshing(true);
        SsoService.Instance
                .getClientInfo(clientId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SsoClientModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(SsoClientModel ssoClientModel) {
                        // A disabled client ends the flow with RESPONSE_ERROR_CLIENT_UNABLED and
                        // no extras.
                        if(!ssoClientModel.isEnable()) {
                            callback(RESPONSE_ERROR_CLIENT_UNABLED, null);
                            return;
                        }
                        if(!TextUtils.isEmpty(ssoClientModel.getLogoUri())) {
                            // The logo URI is combined with the SSO base address before loading.
                            String photoUrl = HttpRequestClient.packUrl(ATCompileUtil.SSO_URL, ssoClientModel.getLogoUri());
                            BGImageLoader.getInstance().displayImage(photoUrl,appIconView);
                        }
                        appNameView.setText(ssoClientModel.getName());
                        bodyLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Only HTTP errors produce a result for the caller; any other failure just
                        // stops the spinner and leaves the body hidden.
                        if(e instanceof HttpException) {
                            HttpException exception = (HttpException)e;
                            callbackRequestFailResult(RESPONSE_ERROR_LOAD_CLIENT_FAIL, exception.response());
                        }
                    }

                    @Override
                    public void onComplete() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Kept so that cancelAuthorize can dispose the pending code request.
     */
    protected Disposable getAuthCodeSubscription;
    protected void authorize() {
        // The code goes only to the package of the app that the client id is registered with.
        boolean registered = false;
        // The OR runs over every app, so registered is true when any single app has both this
        // client id and this package as its correlate code. An app that matches only the client id
        // doesn't count.
        for (AppModel app : AppModel.getList())
            registered |= clientId.equals(app.getClientId()) && thirdPartyPackageName.equals(app.getCorrelateAppCode());
        if(!registered) {
            Intent resIntent = new Intent();
            resIntent.putExtra("error", "Illegal Argument");
            resIntent.putExtra("error_description", "client_id not registered for package_name");
            callback(RESPONSE_ERROR_ILLEGAL_ARGUMENT, resIntent);
            return;
        }
        // While a request is pending, the button reads Cancel, and isAuthorizing makes the next
        // tap cancel instead of authorizing again.
        isAuthorizing = true;
        progressbar.setVisibility(View.VISIBLE);
        loginTextView.setText(getText(R.string.cancel));
        SsoService.createAuthzcode(clientId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored as soon as the subscription starts, so a cancel during the
                        // request can dispose it.
                        getAuthCodeSubscription = d;
                    }

                    @Override
                    public void onNext(String authzcode) {
                        // On success, the code goes back under the "code" extra with RESPONSE_OK.
                        Intent intent = new Intent();
                        intent.putExtra("code", authzcode);
                        callback(RESPONSE_OK, intent);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // HTTP failures end the flow with their parsed error; any other failure
                        // returns the button to its idle state so the user can try again.
                        if(e instanceof HttpException) {
                            HttpException exception = (HttpException)e;
                            callbackRequestFailResult(RESPONSE_ERROR_REQUEST_FAIL, exception.response());
                        } else {
                            cancelAuthorize();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    protected void cancelAuthorize() {
        isAuthorizing = false;
        // Disposing stops a pending code from reaching onNext, so a cancelled request never calls
        // back to the caller.
        if(getAuthCodeSubscription != null && !getAuthCodeSubscription.isDisposed())
            getAuthCodeSubscription.dispose();
        progressbar.setVisibility(View.GONE);
        loginTextView.setText(getText(R.string.sure_login));
    }

    /**
     * Reads the error body as JSON with error and error_description keys, so
     * {"error":"x","error_description":"y"} gives those two extras. Any failure along the way,
     * such as a body that isn't JSON or lacks a key, falls back to "unkonw" with the status code
     * and raw text, e.g. "statusCode:500 \n responseText:…", where the text is null if reading the
     * body itself failed.
     */
    protected void callbackRequestFailResult(int resultCode, Response response) {
        String responseText = null;
        String errorCode;
        String errorDescription = null;
        try {
            responseText = response.errorBody().string();
            JSONObject jsonObject = new JSONObject(responseText);
            errorCode = jsonObject.getString("error");
            errorDescription = jsonObject.getString("error_description");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            errorCode = "unkonw";
            errorDescription = String.format("statusCode:%s \n responseText:%s", response.code(), responseText);
        }

        Intent resIntent = new Intent();
        resIntent.putExtra("error", errorCode);
        resIntent.putExtra("error_description", errorDescription);
        // Unlike callback, this returns through the activity result instead of starting the
        // caller's action.
        setResult(resultCode, resIntent);
        finish();
    }

    /**
     * Accepts null for no extras. It adds resultCode, addresses the intent by package and action
     * so that only an activity in the requesting package can receive it, starts it, and closes
     * this screen.
     */
    protected void callback(int resultCode, Intent resIntent) {
        Intent intent = resIntent;
        if(resIntent == null)
            intent = new Intent();

        intent.putExtra("resultCode", resultCode);
        intent.setPackage(thirdPartyPackageName);
        intent.setAction(thirdPartyActivityActionName);
        startActivity(intent);
        finish();
    }
}
