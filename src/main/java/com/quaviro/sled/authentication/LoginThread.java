/*
 * Runs one login attempt on a background thread. It logs out any previous session, loads server
 * config if needed, signs in through SSO, checks device binding, syncs the context user, saves
 * login data and per-enterprise config, and then reports through the onSuccess, onError or
 * onCancel hooks that subclasses override. Each instance takes a number from the static counter
 * curLoginNumId. A newer thread or cancel() bumps the counter, and checkLoginNum between steps
 * aborts any attempt that is no longer current. An optional TimeOut, enabled with setCheckTimeOut
 * before starting, polls every second and fails a step that runs past its limit.
 */
package com.quaviro.sled.authentication;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import bingo.sso.client.android.AuthenticationException;
import bingo.sso.client.android.Credentials;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.atcompile.BaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.exception.CancelException;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.exception.ExceptionUtil;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.GLoginRecordModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.util.EnterpriseUtil;
import com.quaviro.json.JsonUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.utils.permissions.PermissionDetector;
import com.quaviro.sled.util.ServerConfigManager;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.XmlConfig;
import com.google.gson.extension.GsonFactory;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginThread extends Thread {

    protected Context context;
    protected String loginId;
    protected String passWord;
    /* 用于标识第几次登录 */
    protected int loginNum;
    /* 当前登录线程编号 */
    protected static int curLoginNumId;
    protected boolean saveLoginInfo;
    protected Credentials.LoginMode loginMode;
    /**
     * Read once by TimeOut.startCheck when run begins, so it must be set before the thread starts.
     */
    protected boolean checkTimeOut;
    protected TimeOut timeOut;

    /**
     * @param saveLoginInfo 是否保存登录信息
     */
    public LoginThread(Context context, String loginId, String passWord, boolean saveLoginInfo, Credentials.LoginMode loginMode)
    {
        super();
        // The counter is raised before loginNum is assigned, so building a thread by itself
        // supersedes every earlier attempt.
        curLoginNumId ++;
        this.context = context;
        this.loginId = loginId;
        this.passWord = passWord;
        this.loginNum = curLoginNumId;
        this.saveLoginInfo = saveLoginInfo;
        this.loginMode = loginMode;
        this.timeOut = null;
        this.checkTimeOut = false;
    }

    public static void cancel() {
        // Does not stop the thread. The running attempt notices at its next checkLoginNum, or in
        // its catch block, and ends in onCancel.
        curLoginNumId++;
    }

    public void dispose() {
        // timeOut is created inside run, so it is null until the thread has started.
        if(timeOut != null) {
            timeOut.dispose();
        }
    }

    public boolean isCheckTimeOut() {
        return checkTimeOut;
    }

    public void setCheckTimeOut(boolean checkTimeOut) {
        this.checkTimeOut = checkTimeOut;
    }

    public void start(FragmentActivity fragmentActivity) {
        // Below API 17 the whole check, including the null test, is skipped.
        if (Build.VERSION.SDK_INT >= 17) {
            if (fragmentActivity == null || fragmentActivity.isFinishing() || fragmentActivity.isDestroyed()) {
                return;
            }
        }
        // The thread is started only from the success callback registered here.
        new PermissionDetector(fragmentActivity).setSuccessCallback(new Method.Action() {
            @Override
            public void invoke() {
                //获取到权限时执行逻辑
                LoginThread.this.start();
            }
        }).requestEach(Manifest.permission.READ_PHONE_STATE);
    }

    @Override
    public void run() {
        super.run();
        try {
            // A new TimeOut is created on each run. Its poller subscribes only when checkTimeOut
            // is true.
            timeOut = new TimeOut();
            timeOut.startCheck();
            HttpRequestClient.serverRefuseErrorMessage = null;
            //先注销之前登录
            HttpRequestClient.logout();
            ChatConversationManager.getInstance().reset();
            if(!ServerConfigManager.isInited()) {
                // Every timed step follows the same pattern. It sets a start time (15 s by
                // default, or an explicit limit via setData), then calls reset(), which zeroes
                // both values so the poller treats the gap between steps as untimed.
                timeOut.setStartTime(System.currentTimeMillis());
                ServerConfigManager.loadRemote();
                timeOut.reset();
            }
            if(saveLoginInfo)
            {
                SharedPrefManager spm = SharedPrefManager.getInstance(BaseApplication.Instance);
                spm.setRememberName(loginId);
            }
            //清除cookie!!
            HttpRequest.setCookieStore(null);
            // The SSO sign-in gets 30 seconds instead of the 15-second default.
            timeOut.setData(System.currentTimeMillis(), 30*1000);
            if(!ssoLogin()){
                // A false result becomes a plain Exception. The catch block then reports it, and
                // getErrorMsg gives it the generic login_sync_fail text.
                throw new Exception("login fail!");
            }
            timeOut.reset();
            checkLoginNum();
            //绑定设备
            OObject<String> bindFlag = new OObject<>();
            timeOut.setStartTime(System.currentTimeMillis());
            bindDeviceStatus(bindFlag);
            timeOut.reset();
            checkLoginNum();
            timeOut.setData(System.currentTimeMillis(), 30*1000);
            DUserModel userModel = ModuleApiManager.getAuthApi().syncContextUser();
            timeOut.reset();
            // bindFlag stays empty unless bindDevice ran (status 0 or 2) and filled it.
            // TextUtils.isEmpty also covers a null value.
            if(!TextUtils.isEmpty(bindFlag.get())) {
                SharedPrefManager.getInstance(context).setLoginFlag(userModel.getUserId(), bindFlag.get());
            }
            checkLoginNum();
            saveLoginData(userModel);
            checkLoginNum();
            // Runs after saveLoginData, which has already called the no-argument loginSuccess
            // overload.
            AuthManager.loginSuccess(userModel.getUserId(), loginId, passWord);
            if(SharedPrefManager.getInstance(context).getChangedEnterpriseFlag(userModel.getUserId())){
                EnterpriseUtil.changeEnterprise(userModel.getECode(), userModel.getEName());
            }
            checkLoginNum();
            // The user is stored locally only if no record with this id exists yet.
            if (!DUserModel.isExists(userModel.getUserId()))
                userModel.save();


            //加载仅对当前企业生效的配置 S
            ServerConfigManager.trySetAutoCompile();
            ATCompileUtil.init(XmlConfig.loadDocument(userModel.getECode()));
            ServerConfigManager.trySetAutoCompile();
            EnterpriseUtil.reloadDiskUrl();
            //加载仅对当前企业生效的配置 E

            try {
                // Skipped for one fixed enterprise code. Any failure in this block is printed and
                // the login continues.
                if(!"sole.com".equals(userModel.getECode()))
                {
                    //同步获取当前企业信息
                    timeOut.setStartTime(System.currentTimeMillis());
                    ModuleApiManager.getContactApi().getSelfEnterpriseSync(userModel.getECode());
                    timeOut.reset();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The timer is stopped before the last checkpoint and onSuccess, so the poller cannot
            // report a timeout after success.
            timeOut.dispose();
            checkLoginNum();
            // Called on this worker thread, so hooks must move any UI work elsewhere themselves.
            onSuccess(loginNum, userModel);
            // A login record is written only for manual logins, and only after onSuccess has
            // returned.
            if (loginMode == Credentials.LoginMode.manual){
                GLoginRecordModel recordModel = new GLoginRecordModel();
                recordModel.setUserId(userModel.getUserId());
                recordModel.setLoginId(loginId);
                recordModel.setUserName(userModel.getName());
                recordModel.setPostDescription(userModel.getPostDescription());
                recordModel.setLoginTime(new Date());
                recordModel.save();
            }
        } catch (Throwable e) {
            timeOut.dispose();
            e.printStackTrace();
            boolean isCancelException = ExceptionUtil.getCause(e, CancelException.class) != null;
            //登录被取消，或者已有更新的登录
            if(loginNum != curLoginNumId || isCancelException) {
                onCancel(e);
            } else {
                onError(e, getErrorMsg(e));
            }
        }
    }

    protected boolean ssoLogin() throws Exception {
        // Overridable, so subclasses can replace the sign-in call. The base version uses the
        // DEFAULT auth type.
        return HttpRequestClient.login(loginId, passWord, loginMode, ATCompileUtil.AuthType.DEFAULT, false);
    }

    private void saveLoginData(DUserModel userModel) {
        // Saves the login name, user id, password and enterprise code and name before the auth
        // manager is notified.
        SharedPrefManager spm = SharedPrefManager.getInstance(BaseApplication.Instance);
        spm.setLoginName(loginId);
        spm.setLoginUserId(userModel.getUserId());
        spm.setLoginPwd(passWord);
        spm.saveECode(userModel.getECode());
        spm.saveEName(userModel.getEName());
        AuthManager.loginSuccess(false);
    }

    protected void checkLoginNum() throws Exception {
        // The plain Exception thrown here always reaches onCancel, because run's catch tests the
        // same mismatch.
        if (loginNum != curLoginNumId)
            throw new Exception("login cancel!");
    }

    /**
     * Empty hooks for subclasses. onError can also be called on the main thread by the timeout
     * poller, not only on this worker thread.
     */
    protected void onSuccess(int loginNum, DUserModel userModel) {

    }

    protected void onError(Throwable e, String errorMsg) {

    }

    protected void onCancel(Throwable e) {

    }

    protected String getErrorMsg(Throwable e) {
        // The generic text is the default. Unknown hosts get the network message, and the listed
        // exception types show their own message, which may be null.
        String msg = context.getText(R.string.login_sync_fail).toString();
        if ((e instanceof UnknownHostException)) {
            msg = UITools.getLocaleTextResource(R.string.problem_with_network_please_check_and_retry);
        } else if((e instanceof AuthenticationException)
                || (e instanceof HttpRequestClient.AuthException)
                || (e instanceof CustomException)
                || (e instanceof IOException))
        {
            msg = e.getMessage();
        }
        return msg;
    }

    protected static void bindDeviceStatus(OObject<String> bindFlags) throws CustomException {
        // Skipped entirely when device security is off. Status 1 passes, 0 and 2 try to bind and
        // throw if binding fails, and every other code throws with its own message, with unknown
        // codes getting the generic one.
        if (ATCompileUtil.ATGlobal.HAS_DEVICE_SECURITY) {
            int status = HttpRequestClient.getDeviceStatus();
            switch (status) {
                case 0: // 未绑定
                    if (!bindDevice(bindFlags)) {
                        throw new CustomException(UITools.getLocaleTextResource(R.string.bind_device_fail));
                    }
                    break;
                case 1: // 正常
                    break;
                case 2: // 需授权
                    if (!bindDevice(bindFlags)) {
                        throw new CustomException(UITools.getLocaleTextResource(R.string.bind_device_fail));
                    }
                    break;
                case 3: // 禁止登录
                    throw new CustomException(UITools.getLocaleTextResource(R.string.forbid_login_msg));
                case 4: // 设备丢失
                    throw new CustomException(UITools.getLocaleTextResource(R.string.device_lose));
                case 5: // 超出设备数
                    throw new CustomException(UITools.getLocaleTextResource(R.string.beyond_device_num));
                case 6: // 用户不存在
                    throw new CustomException(UITools.getLocaleTextResource(R.string.user_does_not_exist) + "。");
                case 7: // 服务异常
                    throw new CustomException(UITools.getLocaleTextResource(R.string.serve_exception));
                default:
                    throw new CustomException(UITools.getLocaleTextResource(R.string.get_device_data_fail));
            }
        }
    }


    public static DUserModel getContextUser() throws Exception {
        try {
            JSONObject jo = HttpRequestClient.getContextUser();
            // Only the first entry of "results" is used. A missing key or an empty array throws
            // and is rewrapped below as the generic personal-info failure.
            JSONArray ja = jo.getJSONArray("results");
            JSONObject jsonObject = ja.getJSONObject(0);
            DUserModel userModel = GsonFactory.getGson().fromJson(jsonObject.toString(), DUserModel.class);
            // The server's last-updated date is moved into LastUpdatedDateOnServer, and the local
            // one is cleared.
            userModel.setLastUpdatedDateOnServer(userModel.getLastUpdatedDate());
            userModel.setLastUpdatedDate(null);
            if (StringUtil.isNullOrWhiteSpace(userModel.getUserId()))
            {
                LogPrint.error(UITools.getLocaleTextResource(R.string.get_userid_null));
                throw new CustomException(UITools.getLocaleTextResource(R.string.handle_fail));
            }
            // Stored before the orgType check, so a user rejected below still leaves its JSON
            // here.
            CommonStatic.currUserJson = jsonObject;
            // A missing orgType counts as 1. Type 1 is rejected when IS_GZMTR_EXTERNAL is set,
            // type 2 is rejected when it is not, and any other value passes.
            int orgType = JsonUtil.getInteger(jsonObject, "orgType", 1);
            if (orgType==1 && ATCompileUtil.IS_GZMTR_EXTERNAL)
                throw new CustomException(StringUtil.format(UITools.getLocaleTextResource(R.string.internal_user_not_use), CMBaseApplication.Instance.getText(R.string._app_name)));
            else if (orgType==2 && !ATCompileUtil.IS_GZMTR_EXTERNAL)
                throw new CustomException(StringUtil.format(UITools.getLocaleTextResource(R.string.external_user_not_use), CMBaseApplication.Instance.getText(R.string._app_name)));
            return userModel;
        } catch (Exception e) {
            e.printStackTrace();
            // CustomExceptions are rethrown as they are, so their specific messages reach the
            // caller.
            if(e instanceof CustomException) {
                throw e;
            }
            throw new CustomException(UITools.getLocaleTextResource(R.string.get_personal_msg_fail));
        }
    }

    private static boolean bindDevice(OObject<String> bindFlag) {
        boolean bindResult = HttpRequestClient.bindDeviceWithStatus(bindFlag);
        if (!bindResult) {
            // On failure the user sees this toast, and the caller then throws its own
            // bind_device_fail error.
            CMBaseApplication.Instance.postTopToast(CMBaseApplication.Instance.getText(R.string.login_sync_fail).toString(), Toast.LENGTH_SHORT);
        }
        return bindResult;
    }

    /**
     * Tracks one timed step at a time. A startTime or timeOut of 0 means no step is being timed.
     */
    private class TimeOut {
        public final static long DEFAULT_TIMEOUT = 15*1000;

        long startTime;
        long timeOut = DEFAULT_TIMEOUT;
        private DisposableObserver subscription;

        public void setData(long startTime, long timeout) {
            this.startTime = startTime;
            this.timeOut = timeout;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
            this.timeOut = DEFAULT_TIMEOUT;
        }

        public boolean isTimeOut(long curTime) {
            if(startTime == 0 || timeOut == 0) return false;
            // With startTime 1000 and timeOut 15000, a time of 16000 is not a timeout but 16001
            // is.
            return curTime - startTime > timeOut;
        }

        public void dispose() {
            reset();
            if(null != subscription && !subscription.isDisposed()) {
                subscription.dispose();
            }
        }

        public void reset() {
            this.startTime = 0;
            this.timeOut = 0;
        }

        public void startCheck() {
            // Without the flag nothing subscribes, and dispose only resets the fields.
            if(checkTimeOut != true) return;
            subscription = new DisposableObserver<Long>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                    @Override
                    public void onNext(Long aLong) {
                        LogPrint.debug("LoginThread", "call");
                        if(isTimeOut(System.currentTimeMillis())) {
                            // Disposing first stops later ticks. An attempt that was already
                            // superseded returns without reporting anything.
                            TimeOut.this.dispose();
                            if (loginNum != curLoginNumId) return;
                            // Raising the counter makes the worker's next checkLoginNum throw and
                            // end in onCancel, so the error reported here is the only one.
                            LoginThread.cancel();
                            String errorMsg = UITools.getLocaleTextResource( R.string.login_timeout_please_try_again_later);
                            LoginThread.this.onError(new CustomException(errorMsg), errorMsg);
                        }
                    }
            };
            // Ticks once per second and handles each tick on the main thread until disposed.
            Observable
                    .interval(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscription);
        }
    }
}
