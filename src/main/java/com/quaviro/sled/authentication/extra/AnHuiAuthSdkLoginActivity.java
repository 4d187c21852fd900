/*
 * Uses the auth SDK to identify a user, then runs the app's custom SSO login for that user on a
 * LoginThread. handleLogin first tries a cached or silently fetched SDK token and resolves it to a
 * user with getAuthUserInfo; on SDK errors it falls back to the interactive startAuth flow. Every
 * success path stores the user code in AnHuiAuthSdkLogin.userId and then calls tryLogin.
 * authSdkToken is kept between attempts, and onResume turns the launcher flag or a retry request
 * into a programmatic click on the login button.
 */
package com.quaviro.sled.authentication.extra;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import bingo.sso.client.android.Credentials;

import com.zenmerel.police.auth.sdk.AuthConfig;
import com.zenmerel.police.auth.sdk.AuthSDK;
import com.zenmerel.police.auth.sdk.AuthType;
import com.zenmerel.police.auth.sdk.AuthUser;
import com.zenmerel.police.auth.sdk.IAuthListener;
import com.zenmerel.police.auth.sdk.ITokenListener;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.LoginThread;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.exception.ExceptionUtil;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.CancelAndRetryLoginException;

import hsic.com.skfcertclient.SKFCertClientHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnHuiAuthSdkLoginActivity extends OneKeyLoginActivity {

    /**
     * Read from the launch intent; onResume uses it once to start login without user action.
     */
    protected boolean isFromSystemLauncher;
    protected String authSdkToken;
    /**
     * Set when a login is cancelled with CancelAndRetryLoginException in its cause chain; the next
     * onResume clears it and clicks login again.
     */
    protected boolean autoLogin = false;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        isFromSystemLauncher = getIntent().getBooleanExtra("isFromSystemLauncher", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the click, so the automatic login happens once per launch and
        // not on every resume.
        if(isFromSystemLauncher) {
            isFromSystemLauncher = false;
            try {
                // If the certificate check throws, the click is skipped and the user must start
                // login by hand.
                SKFCertClientHandler.getInstance().checkIsEnabled();
                loginView.performClick();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (autoLogin) {
            autoLogin = false;
            loginView.performClick();
        }
    }

    /**
     * Interactive fallback: it clears any earlier user id, then asks the SDK to authenticate with
     * the DEFAULT type.
     */
    private void startAuth() {
        AnHuiAuthSdkLogin.userId = null;
        List<AuthType> authTypes = new ArrayList<>();
        authTypes.add(AuthType.DEFAULT);
        AuthConfig config = AuthConfig.builder()
                .setAuthMethodType(AuthConfig.AuthMethodType.AUTH_METHOD_DEFAULT)
                .setAuthTypes(authTypes);
        AuthSDK.getDefault().startAuth(this,config,new IAuthListener(){
            @Override
            public void onAuthError(int i, String code) {
                BaseApplication.Instance.postToast(String.format("安全客户端验证失败，errorCode:%s,errorMsg:%s", i,code),0);
            }

            @Override
            public void onSuccess(String token, @Nullable AuthUser authUser, @Nullable String s1) {
                authSdkToken = token;
                // A success callback may carry no user, so the token is resolved to a user through
                // getUserInfo before logging in.
                if (authUser == null) {
                    getAuthUserInfo(token);
                    return;
                }
                AnHuiAuthSdkLogin.userId = authUser.getCode();
                tryLogin();
            }
        });
    }

    /**
     * Resolves a token to a user code and starts the SSO login. On failure it shows the error and
     * restarts the interactive flow, so a rejected cached token leads to startAuth rather than a
     * dead end.
     */
    private void getAuthUserInfo(String token) {
    AnHuiAuthSdkLogin.userId = null;
        AuthSDK.getDefault().getUserInfo(this,token,new IAuthListener(){
            @Override
            public void onAuthError(int i, String code) {
                BaseApplication.Instance.postToast(String.format("安全客户端验证失败，errorCode:%s,errorMsg:%s", i,code),0);
                startAuth();
            }

            @Override
            public void onSuccess(String token, AuthUser authUser, @Nullable String s1) {
                authSdkToken = token;
                AnHuiAuthSdkLogin.userId = authUser.getCode();
                tryLogin();
            }
        });
    }

    @Override
    protected void handleLogin() {
        // Cleared first so the id from an earlier attempt is not left in place for this one.
        AnHuiAuthSdkLogin.userId = null;
        // With no cached token, one is fetched silently. With a cached token, it goes straight to
        // user lookup, and if that token is rejected the flow falls through to startAuth via
        // getAuthUserInfo.
        if (authSdkToken == null) {
            AuthSDK.getDefault().getToken(this, new ITokenListener() {
                @Override
                public void onSuccess(int code, String token) {
                    authSdkToken = token;
                    getAuthUserInfo(authSdkToken);
                }

                @Override
                public void onError(int i, String s) {
                    // Known SDK codes get their mapped text. An unlisted code, e.g. 42, maps to
                    // null, and the toast shows the raw code and message instead.
                    String exceptionMsg = getExceptionMsg(i);
                    if (TextUtils.isEmpty(exceptionMsg)) {
                        exceptionMsg = String.format("安全客户端验证失败，errorCode:%s,errorMsg:%s", i,s);
                    }
                    BaseApplication.Instance.postToast(exceptionMsg,0);
                    startAuth();
                }
            });
        } else {
            getAuthUserInfo(authSdkToken);
        }
    }


    /**
     * Runs the custom SSO login off the UI thread; each LoginThread callback hands its outcome to
     * the activity's handler through runOnUiThread.
     */
    private void tryLogin() {
        try {
            loading();
            new LoginThread(this, null, null, false, Credentials.LoginMode.manual) {

                @Override
                protected void onCancel(Throwable e) {
                    super.onCancel(e);
                    runOnUiThread(() -> onLoginCancel(e));
                    // Only a cancel whose cause chain contains CancelAndRetryLoginException
                    // schedules another click on the next resume.
                    boolean isRetry = ExceptionUtil.getCause(e, CancelAndRetryLoginException.class) != null;
                    if(isRetry) {
                        autoLogin = true;
                    }
                }

                @Override
                protected void onError(Throwable e, String msg) {
                    super.onError(e, msg);
                    runOnUiThread(() -> onLoginError(msg));
                }

                @Override
                protected void onSuccess(int size, DUserModel userModel) {
                    super.onSuccess(size, userModel);
                    runOnUiThread(() -> onLoginSuccess(userModel));
                }

                @Override
                protected boolean ssoLogin() throws Exception {
                    // Passes null user name and password with the CUSTOM auth type, so the
                    // identity must come from the id stored before tryLogin.
                    return HttpRequestClient.login(null, null, loginMode, ATCompileUtil.AuthType.CUSTOM, false);
                }
            }.start();
        } catch (Throwable e) {
            e.printStackTrace();
            // If building or starting the thread throws, the error is formatted and reported on
            // the calling thread.
            onLoginError(CustomException.formatMessage(e, e.getMessage()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so SDK screens started from this activity can deliver their results to the
        // pending listeners.
        AuthSDK.getDefault().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a fresh map on every call and returns null for any code not listed, which handleLogin
     * treats as no known message.
     */
    String getExceptionMsg(int code) {
        Map<Integer,String> map = new HashMap<>();
        map.put(1, "非法参数");
        map.put(2, "缺少必选参数");
        map.put(3, "编码错误");
        map.put(4, "非法的时间戳参数");
        map.put(5, "无效数据格式");
        map.put(6, "非法IP地址");
        map.put(7, "服务不可用");
        map.put(8, "不存在所请求的资源");
        map.put(9, "请求的资源有冲突");
        map.put(10, "用户取消验证");
        map.put(11, "网络数据解析错误");
        map.put(12, "获取token失败，请重新登录");
        map.put(13, "用户主动取消");
        map.put(1000, "SDK未初始化");
        map.put(1001, "客户端未安装");
        map.put(1002, "客户端版本不匹配");
        map.put(1003, "SDK版本过低");
        map.put(1004, "认证方式不支持");
        map.put(1005, "网络请求超时");
        map.put(1006, "无网络连接");
        map.put(2001, "通信失败");
        map.put(2002, "认证失败");
        map.put(2003, "授权失败");
        map.put(2004, "未认证");
        map.put(2005, "用户不存在");
        return map.get(code);
    }

}
