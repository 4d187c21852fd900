/*
 * Declares the authentication contract: checking and holding login state, obtaining and refreshing
 * tokens in several ways, routing to login, registration, password, guide and sync-data screens,
 * logging out or cancelling the account, and keeping a list of listeners that take an Activity.
 */
package com.quaviro.sled.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import bingo.sso.client.android.Credentials;

import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.authentication.TokenModel;
import com.quaviro.sled.model.DLoginCookieModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.util.Method;

import io.reactivex.Observable;

import java.util.List;

public interface IAuthApi {
    //region login

    boolean isLogin();
    /**
     * Token methods are declared to throw Throwable, so every caller needs a catch-all.
     */
    String getLoginToken() throws Throwable;
    TokenModel refreshToken() throws Throwable;
    TokenModel getTokenWithPassword(String username, String password, Credentials.LoginMode loginMode) throws Throwable;
    TokenModel getTokenWithoutValidPassword() throws Throwable;
    TokenModel authorizeClientAccessToken(String clientId) throws Throwable;
    Observable<List<DLoginCookieModel>> getLoginCookiesRemote();
    LoginInfo getLoginInfo();
    void setLoginInfo(LoginInfo loginInfo);

    void goLoginActivity(Context context);
    Class<?> getLoginActivityClass();
    boolean isLoginActivity(Activity activity);
    void tryAutoLogin(boolean isLoginSuccess);
    /**
     * The caller supplies a factory that builds the AlertDialog from a Context, so the dialog's
     * content stays with the caller.
     */
    void showLoginAlertDialog(Method.Func1<Context, AlertDialog> createCallback);


    void startRegisteUserActivity(Context context);
    void startSimulateExperienceActivity(Context context);

    void setPassword(String newPwd);
    void loginByQcode(Context context, String openNo);
    Class getUserPwdActivityCls();

    void logout();
    void cancellation(Context context);
    void cancellation(Context context, boolean showTip);

    void forgetPwd(Context context);
    void forgetPwdNew(Context context);
    void unLockAccount(Context context);

    boolean isSyncDataActivity(Activity activity);
    Intent makeSyncDataActivityIntent(Context context, String flagActivityClassName);

    void addLoggedListener(Method.Action1<Activity> action);
    void removeLoggedListener(Method.Action1<Activity> action);
    List<Method.Action1<Activity>> getLoggedListenerList();
    void goGuideActivity(Context context);

    /**
     * Declared to throw Exception, unlike the token methods, and returns the synced DUserModel.
     */
    DUserModel syncContextUser() throws Exception;
    //endregion
}
