/*
 * Implements the authentication module API mostly by passing calls to AuthManager and SsoService,
 * and by starting login-related screens through intents. The two logout paths, cancellation and
 * goLoginActivity, clear stored state or notifications and then finish activities from a copy of
 * ActivityManager's tracked list. syncContextUser fetches the current user, checks whether the
 * same user's enterprise changed, and then writes admin, permission and enterprise values into
 * SharedPrefManager and the live LoginInfo. A mutable list of logged-in listeners is kept here for
 * other code to register with and read.
 */
package com.quaviro.sled.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import bingo.sso.client.android.Credentials;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.activity.ActivityManager;
import com.quaviro.sled.activity.ForgetPasswordFirstStepFragment;
import com.quaviro.sled.activity.ForgetPasswordFragment;
import com.quaviro.sled.activity.ForgetPwdActivity;
import com.quaviro.sled.activity.Guide2Activity;
import com.quaviro.sled.activity.LoginActivity;
import com.quaviro.sled.activity.LoginWebConfirmFragment;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.activity.RegisteUserFirstStepFragment;
import com.quaviro.sled.activity.SimulateExperienceByMobileFragment;
import com.quaviro.sled.activity.SimulateExperienceFragment;
import com.quaviro.sled.activity.SyncDataActivity;
import com.quaviro.sled.activity.UnLockAccountFragment;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.AuthManager;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.authentication.LoginThread;
import com.quaviro.sled.authentication.TokenModel;
import com.quaviro.sled.eventbus.BGEventBus;
import com.quaviro.sled.eventbus.event.message.ClearMessageNotificationEvent;
import com.quaviro.sled.http.SsoService;
import com.quaviro.sled.model.DLoginCookieModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.empty.EmptyApi;
import com.quaviro.sled.util.EnterpriseUtil;
import com.quaviro.json.JsonUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.StringUtil;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.extension.RxHelper;

public class AuthApi extends EmptyApi implements IAuthApi {
    private static final String TAG = "AuthApiLOG";

    @Override
    public String getModuleName(){
        return "Authentication";
    }

    @Override
    public boolean isEnable() {
        return true;
    }

    @Override
    public boolean isLogin(){
        return AuthManager.isLogin();
    }

    @Override
    public LoginInfo getLoginInfo() {
        return AuthManager.getLoginInfo();
    }

    @Override
    public void logout() {
        LogPrint.debug("logout call");
        AuthManager.logout();
    }

    @Override
    public void setLoginInfo(LoginInfo logInfo) {
        AuthManager.setLoginInfo(logInfo);
    }

    @Override
    public void setPassword(String pwd) {
        AuthManager.setPassword(pwd);
    }

    /**
     * Defaults to true, so a LoginActivity is kept open while every other tracked activity is
     * finished.
     */
    @Override
    public void cancellation(Context context){
        cancellation(context, true);
    }

    @Override
    public void cancellation(Context context, boolean isNeedBackLoginActivity) {
        // Clears the stored login preferences first, then lets AuthManager end the session with
        // the same flag.
        SharedPrefManager.getInstance(context).logout();
        AuthManager.logout(isNeedBackLoginActivity);

        // Asks the push service to stop by action; setPackage limits the intent to this app, which
        // newer Android releases require before startService accepts it.
        Intent intent = new Intent(CommonStatic.ACTION_APNS_STOP_SERVICE);
        intent.setPackage(BaseApplication.Instance.getPackageName());
        context.startService(intent);

        // Tells event-bus subscribers to drop any shown message notifications.
        BGEventBus.getInstance().getEventBus().post(new ClearMessageNotificationEvent());

        List<Activity> activities = ActivityManager.getActivities();
        if(activities == null || activities.isEmpty()) {
            return;
        }
        // Walks a copy, so ActivityManager.remove below does not change the list being iterated.
        List<Activity> finishActivities = new ArrayList<>();
        finishActivities.addAll(activities);
        LogPrint.debug(AuthApi.TAG, "size:" + finishActivities.size());
        for (Iterator<Activity> iterator = finishActivities.iterator();iterator.hasNext();) {
            Activity activity = iterator.next();
            // && binds tighter than ||, so nulls are always skipped and a LoginActivity only when
            // isNeedBackLoginActivity is true; with false the login screen is finished too.
            if(activity == null || activity instanceof LoginActivity && isNeedBackLoginActivity) {
                continue;
            }
            LogPrint.debug(AuthApi.TAG,"activity:" + activity.getClass().getSimpleName());
            activity.finish();
            // Removing from the copy only affects this loop; ActivityManager.remove is what drops
            // the activity from the tracked list.
            iterator.remove();
            ActivityManager.remove(activity);
        }
    }

    @Override
    public void goLoginActivity(Context context) {
        // Cancels every notification posted by the app before the login screen appears.
        NotificationManager notificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        // Goes through getLoginActivityClass so a subclass can substitute its own login screen, as
        // AuthModule does.
        Intent intent = new Intent(context, getLoginActivityClass());
        // NEW_TASK is needed because the activity is started from the application object rather
        // than from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        CMBaseApplication.Instance.startActivity(intent);

        // Copies the tracked list so finishing cannot disturb the loop; every tracked activity
        // that is not an instance of the login class is finished.
        List<Activity> cloneActivities = new ArrayList<>(ActivityManager.getActivities());
        for(Activity activity : cloneActivities)
        {
            if(getLoginActivityClass().isInstance(activity))
                continue;

            activity.finish();
        }
    }

    @Override
    public void goGuideActivity(Context context) {
        Intent intent = new Intent(context,Guide2Activity.class);
        context.startActivity(intent);
    }

    @Override
    public void tryAutoLogin(boolean isNeedBackLoginActivity)
    {
        AuthManager.tryAutoLogin(isNeedBackLoginActivity);
    }

    @Override
    public void forgetPwd(Context context){
        Intent intent;
        // A compile-time setting chooses the flow: EMAIL opens ForgetPwdActivity, and any other
        // type opens the fragment-based first step.
        if(ATCompileUtil.FORGET_PWD_TYPE == ATCompileUtil.ForgetPwdType.EMAIL) {
            intent = new Intent(context, ForgetPwdActivity.class);
        } else {
            intent = NormalFragmentActivity.makeIntent(context, ForgetPasswordFirstStepFragment.class);
        }
        context.startActivity(intent);
    }

    @Override
    public void forgetPwdNew(Context context){
        Intent intent = NormalFragmentActivity.makeIntent(context, ForgetPasswordFragment.class);
        context.startActivity(intent);
    }

    @Override
    public void loginByQcode(Context context,String key){
        Intent intent = NormalFragmentActivity.makeIntent(context, LoginWebConfirmFragment.class);
        // The scanned QR key travels as the extra named key.
        intent.putExtra("key",key);
        context.startActivity(intent);
    }
    /**
     * Only builds the intent; the caller decides how and when SyncDataActivity is launched.
     */
    @Override
    public Intent makeSyncDataActivityIntent(Context context, String userId){
        Intent intent = new Intent(context, SyncDataActivity.class);
        intent.putExtra("userId", userId);
        return intent;
    }

    @Override
    public void startSimulateExperienceActivity(Context context) {
        // The mobile number is read only when logged in; a null or empty value opens the screen
        // that asks for a mobile, otherwise the number is passed as extra mobile.
        String mobile = null;
        if (isLogin()) {
            mobile = getLoginInfo().getUserModel().getMobile();
        }
        Intent intent;
        if (TextUtils.isEmpty(mobile)) {
            intent = NormalFragmentActivity.makeIntent(context, SimulateExperienceByMobileFragment.class);
        } else {
            intent = NormalFragmentActivity.makeIntent(context, SimulateExperienceFragment.class);
            intent.putExtra("mobile", mobile);
        }
        context.startActivity(intent);
    }

    /**
     * Synchronized so concurrent syncs on this instance cannot interleave the before/after
     * comparison and the preference writes. Throws after switching enterprise and logging out when
     * a logged-in user's enterprise changed.
     */
    @Override
    public synchronized DUserModel syncContextUser() throws Exception {
        // Snapshots login state, stored user id and enterprise code before the network fetch, so
        // they can be compared with the fetched user.
        boolean isLoginingBeforeRequest = ModuleApiManager.getAuthApi().isLogin();
        String userIdBeforeRequest = SharedPrefManager.getInstance(CMBaseApplication.Instance).getLoginUserId();

        String beforeECode = SharedPrefManager.getInstance(CMBaseApplication.Instance).getECode();
        String beforeEName = SharedPrefManager.getInstance(CMBaseApplication.Instance).getEName();

        DUserModel userModel = LoginThread.getContextUser();
        // Only the same user with a different enterprise code counts as a change, e.g. stored id
        // u1 with ECode a, fetched u1 with ECode b; a different user id skips this block.
        if(userModel.getUserId().equals(userIdBeforeRequest)
                && !StringUtil.isEqualsNoCaseEmptyOrNull(beforeECode, userModel.getECode())) {
            // When logged in: switch enterprise, log out and abort with an exception, so nothing
            // below is saved. When logged out: only flag the change for this user id.
            if(isLoginingBeforeRequest) {
                EnterpriseUtil.changeEnterpriseAndLogout(userModel.getECode(), userModel.getEName());
                throw new Exception("enterprise changed!");
            } else {
                SharedPrefManager.getInstance(BaseApplication.Instance).setChangedEnterpriseFlag(userModel.getUserId(), true);
            }
        }

        // The admin flag and permission string come from CommonStatic.currUserJson, not from the
        // fetched model.
        boolean isAdmin = JsonUtil.getBoolean(CommonStatic.currUserJson, "isAdmin");
        String permission = JsonUtil.getString(CommonStatic.currUserJson, "permission");

        SharedPrefManager spm = SharedPrefManager.getInstance(BaseApplication.Instance);
         //保存管理员信息到本地
        spm.setLoginUserId(userModel.getUserId());
        spm.setIsAdmin(isAdmin);
        spm.setPermissionInfo(permission);
        spm.saveECode(userModel.getECode());
        spm.saveEName(userModel.getEName());

        // Copies the new values onto the in-memory LoginInfo when one exists, keeping it in step
        // with the saved preferences.
        LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
        if(loginInfo != null)
        {
            loginInfo.setAdmin(isAdmin);
            loginInfo.setPermissionInfoString(permission);
        }


                    //更新用户当前企业信息
                try {
                    // Skips the enterprise refresh for the ECode sole.com; any failure is only
                    // printed, so the user model is still returned.
                    if(!"sole.com".equals(userModel.getECode()))
                        ModuleApiManager.getContactApi().getSelfEnterpriseSync(userModel.getECode());
                } catch (Exception e) {
                        e.printStackTrace();
                 } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

        return userModel;
    }

    @Override
    public void showLoginAlertDialog(Method.Func1<Context, AlertDialog> alertDialogCreator) {
        // Only stores the creator in LoginActivity's static field; nothing is shown here, and a
        // later call replaces an earlier creator.
        LoginActivity.alertBuilderCreator = alertDialogCreator;
    }

    @Override
    public void startRegisteUserActivity(Context context) {
        Intent intent = NormalFragmentActivity.makeIntent(context, RegisteUserFirstStepFragment.class);
        context.startActivity(intent);
    }


    @Override
    public boolean isLoginActivity(Activity activity) {
        return activity instanceof LoginActivity;
    }

    @Override
    public boolean isSyncDataActivity(Activity activity) {
        return activity instanceof SyncDataActivity;
    }

    /**注册一个监听事件，当登录成功时会回掉几口**/
    protected List<Method.Action1<Activity>> loggedListenerList = new ArrayList<Method.Action1<Activity>>();
    public AuthApi(){}



    @Override
    public void addLoggedListener(Method.Action1<Activity> listener) {
        // Duplicate listeners are allowed, since the list does no checking.
        loggedListenerList.add(listener);
    }
    @Override
    public void removeLoggedListener(Method.Action1<Activity> listener) {
        // Removes only the first entry equal to the given listener.
        loggedListenerList.remove(listener);
    }

    @Override
    public List<Method.Action1<Activity>> getLoggedListenerList()
    {
        // Returns the live list, not a copy, so a caller's changes affect every later reader.
        return loggedListenerList;
    }

    @Override
    public Class<?> getLoginActivityClass() {
        return LoginActivity.class;
    }

    @Override
    public Observable<List<DLoginCookieModel>> getLoginCookiesRemote() {
        return SsoService.getLoginCookies();
    }

    @Override
    public TokenModel authorizeClientAccessToken(String clientId) throws Throwable {
        // Turns the Observable from SsoService into a single TokenModel through
        // RxHelper.getNextFirstResult; failures come back as a Throwable.
        return RxHelper.getNextFirstResult(SsoService.authorizeClientToken(clientId));
    }

    @Override
    public String getLoginToken()  throws Throwable{
        return SsoService.getLoginToken();
    }

    @Override
    public TokenModel getTokenWithPassword(String username, String password, Credentials.LoginMode loginMode) throws Throwable {
        return SsoService.getTokenWithPassword(username, password, loginMode);
    }

    @Override
    public TokenModel refreshToken() throws Throwable {
        return SsoService.refreshToken();
    }

    @Override
    public Class getUserPwdActivityCls() {
        return LoginActivity.class;
    }

    @Override
    public TokenModel getTokenWithoutValidPassword() throws Throwable {
        return SsoService.getTokenWithoutValidPassword();
    }

    @Override
    public void unLockAccount(Context context){
        Intent intent = NormalFragmentActivity.makeIntent(context, UnLockAccountFragment.class);
        context.startActivity(intent);
    }
}
