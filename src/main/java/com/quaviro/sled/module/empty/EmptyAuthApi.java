/*
 * Placeholder for the authentication module: no IAuthApi call here logs in, fetches a token or
 * opens a screen. Most methods call doNothing, which toasts only when LOG_PRINT_ENABLED is set,
 * then return false or null. A few return without a toast or have empty bodies. isLogin reports
 * false, and every token or user lookup yields null.
 */
package com.quaviro.sled.module.empty;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import bingo.sso.client.android.Credentials;

import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.authentication.TokenModel;
import com.quaviro.sled.model.DLoginCookieModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.IAuthApi;
import com.quaviro.sled.util.Method;

import io.reactivex.Observable;

import java.util.List;

public class EmptyAuthApi extends EmptyApi implements IAuthApi {
    @Override
    public String getModuleName() {
        return "Authentication";
    }

    @Override
    public boolean isLogin() {
        doNothing();
        return false;
    }

    @Override
    public void goLoginActivity(Context context) {
        doNothing();
    }

    @Override
    public void goGuideActivity(Context context) {
        doNothing();
    }

    @Override
    public LoginInfo getLoginInfo() {
        doNothing();
        return null;
    }

    @Override
    public void logout() {
        doNothing();
    }

    @Override
    public void cancellation(Context context) {
        doNothing();
    }

    /**
     * Empty body with no toast, unlike the one-argument cancellation above, so the flag has no
     * effect.
     */
    @Override
    public void cancellation(Context context,boolean isNeedBackLoginActivity) {
      
    }

    @Override
    public void setLoginInfo(LoginInfo logInfo) {
        doNothing();
    }

    @Override
    public void setPassword(String pwd) {
        doNothing();
    }

    @Override
    public void tryAutoLogin(boolean isNeedBackLoginActivity) {
        doNothing();
    }

    @Override
    public void forgetPwd(Context context) {
        doNothing();
    }

    @Override
    public void forgetPwdNew(Context context) {
        doNothing();
    }

    @Override
    public void loginByQcode(Context context, String code) {
        doNothing();
    }

    @Override
    public Intent makeSyncDataActivityIntent(Context context, String userId) {
        doNothing();
        return null;
    }

    @Override
    public void startSimulateExperienceActivity(Context context) {
        doNothing();
    }

    @Override
    public DUserModel syncContextUser() throws Exception {
        doNothing();
        return null;
    }

    @Override
    public void showLoginAlertDialog(Method.Func1<Context, AlertDialog> alertDialogCrater) {
        doNothing();
    }

    @Override
    public void startRegisteUserActivity(Context context) {
        doNothing();
    }

    /**
     * Both activity checks return false silently, so no activity is ever recognized as the login
     * or sync screen.
     */
    @Override
    public boolean isLoginActivity(Activity activity) {
        return false;
    }

    @Override
    public boolean isSyncDataActivity(Activity activity) {
        return false;
    }

    /**
     * The listener is not stored, so removeLoggedListener has nothing to remove and the list
     * getter below returns null, not an empty list.
     */
    @Override
    public void addLoggedListener(Method.Action1<Activity> loggedAction) {
        doNothing();
    }

    @Override
    public void removeLoggedListener(Method.Action1<Activity> loggedAction) {
        doNothing();
    }

    @Override
    public List<Method.Action1<Activity>> getLoggedListenerList() {
        doNothing();
        return null;
    }

    @Override
    public Class<?> getLoginActivityClass() {
        doNothing();
        return null;
    }

    /**
     * Returns null with no toast, unlike the token methods below, so a subscriber gets
     * NullPointerException rather than an empty stream.
     */
    @Override
    public Observable<List<DLoginCookieModel>> getLoginCookiesRemote() {
        return null;
    }

    @Override
    public TokenModel authorizeClientAccessToken(String clientId) throws Throwable {
        doNothing();
        return null;
    }

    @Override
    public String getLoginToken() throws Throwable {
        doNothing();
        return null;
    }

    /**
     * The username, password and login mode are ignored; the declared Throwable is never thrown
     * and the result is always null.
     */
    @Override
    public TokenModel getTokenWithPassword(String username, String password, Credentials.LoginMode loginMode) throws Throwable {
        doNothing();
        return null;
    }

    @Override
    public TokenModel refreshToken() throws Throwable {
        doNothing();
        return null;
    }

    /**
     * This and getTokenWithoutValidPassword return null without calling doNothing, so they stay
     * silent even with logging enabled.
     */
    @Override
    public Class getUserPwdActivityCls() {
        return null;
    }

    @Override
    public TokenModel getTokenWithoutValidPassword() {
        return null;
    }

    @Override
    public void unLockAccount(Context context) {
        doNothing();
    }
}
