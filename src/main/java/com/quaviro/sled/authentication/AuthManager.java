/*
 * Keeps the signed-in user as static state and moves the app between signed-in and signed-out.
 * Loading the class runs tryAutoLogin, which restores a stored session through loginSuccess and
 * setCurrentUser. setCurrentUser opens the user's own ActiveAndroid/DBFlow database, migrates
 * messages from an older database file, starts background setup in setCurrentUserDelay and builds
 * currentLoginInfo. logout reverses this: it clears the session, closes the user database back to
 * the global one, stops retries and calls logout on every module.
 */
package com.quaviro.sled.authentication;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import bingo.link.appcontainer.AppContainerApi;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.DatabaseHelper;
import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.AppInit;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.db.CMActiveAndroidListener;
import com.quaviro.sled.db.MyDatabaseHolder;
import com.quaviro.sled.db.compat.SQLiteDatabaseCompat;
import com.quaviro.sled.db.compat.SQLiteOpenHelperCompat;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.httpclient.HttpRetry;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DSendPackage_Adapter;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.module.IAuthApi;
import com.quaviro.sled.module.IModule;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.safety_warning.SafetyWarningController;
import com.quaviro.sled.service.RecordLocationService;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.thirdparty.ActionParamInvoker;
import com.quaviro.sled.util.AppSharedPreferences;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.EnterpriseUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.ServerConfigManager;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.Util;
import com.quaviro.sled.view.ViewUtil;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowLog;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.TypeConverter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;
import me.touko.core.storage.FileStorage;
import me.touko.core.storage.Storage;
import me.touko.okhttp3.RetryRequestInterceptor;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.extension.cache.CacheManager;

public class AuthManager {
    /**
     * Null when nobody is signed in; isLogin only tests this field, and setCurrentUser replaces it
     * after the database switch.
     */
    protected static LoginInfo currentLoginInfo;

    /**
     * Created at class load from CMBaseApplication.Instance, so that instance must exist before
     * AuthManager is first touched.
     */
    protected static SharedPrefManager spm = SharedPrefManager.getInstance(CMBaseApplication.Instance);

    static {
        // Runs once on first use of the class and restores a saved session without sending the
        // user back to the login screen.
        tryAutoLogin(false);
    }

    /**
     * Throws when called outside the main process, judged by comparing the current process name
     * with the package name. When ATGlobal.MUST_RELOGIN is set and getCurVerCount returns 0, it
     * only switches auto-login off. Otherwise a stored session needs the flag "1", a user id and
     * an access token. After loginSuccess(true), the session is dropped through logout when server
     * config is not inited, the user model is missing, base data is absent or the enterprise code
     * is "sole.com".
     */
    public static void tryAutoLogin(boolean isNeedBackLoginActivity) {
        if(!AppGlobal.packageName.equals(Util.getCurProcessName(BaseApplication.Instance))){
            throw new RuntimeException("only in the main process");
        }
        if(ATCompileUtil.ATGlobal.MUST_RELOGIN && AppSharedPreferences.getCurVerCount() == 0){
            spm.setLoginAutoLogin("0");
        }
        else if ("1".equals(spm.getLoginAutoLogin())
                && !TextUtils.isEmpty(spm.getLoginUserId())
                && !spm.isEmptyAccessToken()) {
            try {
                loginSuccess(true);
                if (!ServerConfigManager.isInited()
                        || AuthManager.getLoginInfo().getUserModel() == null
                        || !hasBaseData(spm.getLoginUserId())
                        || "sole.com".equals(AuthManager.getLoginInfo().getUserModel().getECode()))
                    logout(isNeedBackLoginActivity);
                spm.setLoginAutoLogin("1");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                try {
                    logout(false);
                } catch (Throwable e){
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean isLogin() {
        return currentLoginInfo != null;
    }

    public static LoginInfo getLoginInfo() {
        return currentLoginInfo;
    }

    public static void setLoginInfo(LoginInfo loginInfo) {
        currentLoginInfo = loginInfo;
    }

    public static void setPassword(String pwd) {
        SharedPrefManager.getInstance(BaseApplication.Instance).setLoginPwd(pwd);
    }

    /**
     * 登录成功
     *
     * @param user_id
     * @param login_pwd
     */
    public static void loginSuccess(String user_id, String loginName, String login_pwd) {
        // Switches to the given user before announcing it; the ordered broadcast goes through
        // currentActivity, so an activity must be current when this is called.
        setCurrentUser(user_id, loginName, login_pwd);

        //广播登录成功信息
        Intent intent = new Intent(CommonStatic.ACTION_LOGIN_SUCCESS);
        CMBaseApplication.currentActivity.sendOrderedBroadcast(intent, null);
    }

    /**
     * 登录成功
     */
    public static void loginSuccess(boolean is_send) {
        // Sets the auto-login flag first, so it is stored even when is_send is false and nothing
        // else happens.
        spm.setLoginAutoLogin("1");

        if (is_send) {
            // Restores the user entirely from the stored user id, name and password, then
            // broadcasts through the application rather than through an activity.
            setCurrentUser(spm.getLoginUserId(), spm.getLoginName(), spm.getLoginPwd());
            Intent intent = new Intent(CommonStatic.ACTION_LOGIN_SUCCESS);
            CMBaseApplication.Instance.sendOrderedBroadcast(intent, null);
        }
    }


    /**
     * 切换帐号
     *
     * @param user_id
     */
    protected static void setCurrentUser(final String user_id, String login_name, String login_pwd) {
        // The database is only reopened for a new user, meaning nobody is logged in or the id
        // differs. currentLoginInfo still holds the previous user here, because it is replaced
        // only at the end of this method.
        if (!AuthManager.isLogin() || !AuthManager.getLoginInfo().getUserId().equals(user_id)) {
            //先关闭当前用户的数据库
            if (ActiveAndroid.isInitialized()) {
                // Closes the previous user's ActiveAndroid and DBFlow state and reinitialises the
                // global database before the next user's database is opened.
                ActiveAndroid.dispose();
                FlowManager.destroy();
                AppInit.initGlobalDb(BaseApplication.Instance);
            }
            // The database name comes from getDbNameByType(user_id, DEFAULT_TYPE), so each user id
            // gets its own database.
            ActiveAndroid.initialize(BaseApplication.Instance,
                    SQLiteDatabaseCompat.DEFAULT_TYPE,
                    SQLiteDatabaseCompat.getDbNameByType(user_id, SQLiteDatabaseCompat.DEFAULT_TYPE),
                    1024, true, new CMActiveAndroidListener() {
                // Created lazily by checkInitDbFlow from whichever callback fires first, then
                // shared by onCreate, onOpen and onUpgrade.
                MyDatabaseHolder databaseHolder;

                @Override
                public void onCreate(SQLiteDatabaseCompat db) {
                    super.onCreate(db);
                    checkInitDbFlow(db);
                    databaseHolder.onCreate();
                }

                @Override
                public void onOpen(SQLiteDatabaseCompat db) {
                    super.onOpen(db);
                    checkInitDbFlow(db);
                    databaseHolder.onOpen();

                    // Builds the DSendPackage adapter only to read its creation SQL, which is
                    // executed on every open of this database.
                    DSendPackage_Adapter adapter = new DSendPackage_Adapter(new DatabaseHolder() {
                        @Override
                        public TypeConverter getTypeConverterForClass(Class<?> typeClass) {
                            return super.getTypeConverterForClass(typeClass);
                        }
                    });
                    String createTableSql = adapter.getCreationQuery();
                    db.execSQL(createTableSql);
                }

                @Override
                public void onUpgrade(SQLiteDatabaseCompat db, int oldVersion, int newVersion) {
                    // Here DBFlow's upgrade runs before the parent upgrade, the reverse of
                    // onCreate and onOpen, where the parent runs first.
                    checkInitDbFlow(db);
                    databaseHolder.onUpgrade(oldVersion, newVersion);
                    super.onUpgrade(db, oldVersion, newVersion);
                }

                protected void checkInitDbFlow(SQLiteDatabaseCompat db){
                    // Initialises DBFlow once per listener with the database being opened, so
                    // FlowManager is ready before databaseHolder is used.
                    if (databaseHolder == null){
                        FlowManager.initContext(BaseApplication.Instance);
                        FlowLog.setMinimumLoggingLevel(FlowLog.Level.D);
                        databaseHolder = new MyDatabaseHolder(db);
                        FlowManager.init(databaseHolder);
                    }
                }
            });
            // The migration below calls FlowManager, which the listener callbacks above initialise
            // when the database opens.
            Cache.openDatabase();

            //迁移老数据库中的消息
            File oldDbFile = BaseApplication.Instance.getDatabasePath(user_id + "-jm");
            // A legacy message database named user_id plus "-jm" is migrated once; its file is
            // deleted afterwards, so later logins skip this block.
            if (oldDbFile.exists()) {
                {
                    // The helper's callbacks are empty, so opening the old file neither creates
                    // nor upgrades its schema.
                    SQLiteOpenHelperCompat helper = new SQLiteOpenHelperCompat(CMBaseApplication.Instance, oldDbFile.getAbsolutePath(), DatabaseHelper.getDbVersion(CMBaseApplication.Instance)) {
                        @Override
                        public void onUpgrade(SQLiteDatabaseCompat db, int oldVersion, int newVersion) {
                        }

                        @Override
                        public void onCreate(SQLiteDatabaseCompat db) {
                        }

                        @Override
                        public void onOpen(SQLiteDatabaseCompat db) {
                        }
                    };
                    SQLiteDatabaseCompat db = helper.getWritableDatabase();
                    // Returns one row per conversation: grouping by talk_with_id yields each
                    // talk_with_id that has messages with a msg_type other than -1.
                    String sqlString = "select * from new_message where msg_type!=-1 GROUP BY talk_with_id";
                    Cursor cr = db.rawQuery(sqlString, null);

                    List<DMessageModel> groupbyData = new ArrayList<DMessageModel>();
                    while (cr.moveToNext()) {
                        DMessageModel groupbyModel = FlowManager.getModelAdapter(DMessageModel.class).loadFromCursor(cr);
                        groupbyData.add(groupbyModel);
                    }
                    cr.close();
                    for (DMessageModel groupbyModel : groupbyData) {
                        // For each conversation only the 20 newest messages by send_time are
                        // copied; each is marked visible and saved through DBFlow into the current
                        // user's database.
                        sqlString = "select * from new_message where msg_type!=-1 and talk_with_id=? order by send_time desc limit 20";
                        cr = db.rawQuery(sqlString, new String[]{String.valueOf(groupbyModel.getTalkWithId())});
                        while (cr.moveToNext()) {
                            DMessageModel msgModel = FlowManager.getModelAdapter(DMessageModel.class).loadFromCursor(cr);
                            msgModel.setVisible(true);
                            msgModel.save();
                        }
                        cr.close();
                    }
                    helper.close();
                    oldDbFile.delete();

                    // Resets the contact module's base-data flag for this user once the migration
                    // is done.
                    ModuleApiManager.getContactApi().resetHasBaseDataFlag(user_id);
                }
            }
        }
        //在后台线程中完成剩余的初始化
        setCurrentUserDelay(user_id);

        // The steps from here run on every call, including a repeat login by the same user whose
        // database stayed open.
        SharedPrefManager.getInstance(CMBaseApplication.Instance).setLastLoginName(login_name);
        HttpRetry.startRetryThread(user_id);
        // A fresh LoginInfo is built from the arguments plus the admin flag and permission info
        // stored in preferences.
        currentLoginInfo = new LoginInfo();
        currentLoginInfo.setUserId(user_id);
        currentLoginInfo.setLoginId(login_name);
        currentLoginInfo.setPassWord(login_pwd);
        currentLoginInfo.setAdmin(SharedPrefManager.getInstance(BaseApplication.Instance).isAdmin());
        currentLoginInfo.setPermissionInfoString(SharedPrefManager.getInstance(BaseApplication.Instance).getPermissionInfo());
        LoginInfo.setIsLogin(true);
        EnterpriseUtil.reloadDiskUrl();
        ChatConversationManager.getInstance().reset();
    }

    /**
     * Runs the slower per-user setup on the computation scheduler. The Observable emits no items,
     * so the success consumer is never called. Errors are printed and handed to an empty error
     * consumer, so they never reach the caller.
     */
    protected static void setCurrentUserDelay(final String user_id){
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> e) throws Exception {
                try {
                    // Retries wait at least 5000 ms between attempts. Only requests carrying the
                    // header okhttpAutoRetry with the value "1" are retried. Queued retries are
                    // kept per user in a file named retryInterceptor_ plus the user id under the
                    // app's files directory.
                    RetryRequestInterceptor.getInstance().init(BaseApplication.Instance, new RetryRequestInterceptor.RetryConfig() {
                        @Override
                        public long minRetryDuration() {
                            return 5 * 1000;
                        }

                        @Override
                        public long life() {
                            return -1;
                        }

                        @Override
                        public int maxRetryTimes() {
                            return -1;
                        }

                        @Override
                        public boolean isRetryRequest(Request request) {
                            if ("1".equals(request.header("okhttpAutoRetry"))) {
                                return true;
                            } else {
                                return false;
                            }
                        }

                        @Override
                        protected Storage storage(Context context) {
                            return new FileStorage(new File(context.getFilesDir(), "retryInterceptor_" + user_id).getAbsolutePath(), 0);
                        }

                        @Override
                        protected OkHttpClient okHttpClient() {
                            return CMOkHttpClientFactory.getGlobalOkHttpClient();
                        }
                    });

                    ActionParamInvoker.regist(BaseApplication.Instance);

                    RecordLocationService.checkRecordLocationService();

                    CacheManager.init(new File(DirectoryUtil.getOkhttpCacheDir()));
                    e.onComplete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.computation())
                .subscribe(new Consumer<Void>() {
                    @Override
                    public void accept(Void aVoid) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * 退出登录
     */
    public static void logout() {
        // Same as logout(true), which also opens the login screen when the conditions below allow
        // it.
        logout(true);
    }

    public static void logout(boolean isNeedBackLoginActivity) {
        // Prints the caller's stack trace so each logout can be traced in the log.
        new Throwable().printStackTrace();
        HttpRequestClient.logout();
        spm.setLoginAutoLogin("0");//只有注销了，才不自动登录
        String curProcessName = Util.getCurProcessName(CMBaseApplication.Instance);
        // The login screen is opened only when requested, in the main process, and when the
        // current activity is absent or is not already the login activity, so it is not opened on
        // top of itself.
        if (isNeedBackLoginActivity && curProcessName.equals(AppGlobal.packageName)
             && (CMBaseApplication.currentActivity == null
                || !ModuleApiManager.getAuthApi().getLoginActivityClass().isInstance(CMBaseApplication.currentActivity))) {
            ModuleApiManager.getAuthApi().goLoginActivity(CMBaseApplication.Instance);
        }
        //广播注销信息
        Intent sintent = new Intent(CommonStatic.ACTION_LOGOUT);
        CMBaseApplication.Instance.sendLocalBroadcast(sintent);
        // Session state is cleared only after the logout broadcast has been sent.
        currentLoginInfo = null;
        LoginInfo.setIsLogin(false);
        SystemConfigModel.reset();

        // Mirrors setCurrentUser: the user's database is closed and the global one is
        // reinitialised.
        if (ActiveAndroid.isInitialized()){
            ActiveAndroid.dispose();
            FlowManager.destroy();

            AppInit.initGlobalDb(BaseApplication.Instance);
        }

        HttpRetry.stopRetryThread();
        ChatConversationManager.getInstance().reset();
        ShortcutBadger.applyCount(BaseApplication.Instance, 0, null);
        for(IModule module : ModuleApiManager.getModules()){
            module.logout();
        }
        // Clears the stored access token and cipher token, in addition to setting the auto-login
        // flag to "0" above.
        SharedPrefManager.getInstance(BaseApplication.Instance).saveAccessToken(null, 0);
        SharedPrefManager.getInstance(BaseApplication.Instance).saveCipherToken(null);
        ActionParamInvoker.unregist(BaseApplication.Instance);
        logoutDelay();

        AppContainerApi.logout();
        SafetyWarningController.reset();
    }

    /**
     * Re-checks the location service on the computation scheduler after the session is gone;
     * failures are printed and otherwise ignored.
     */
    protected static void logoutDelay(){
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> e) throws Exception {
                try {
                    RecordLocationService.checkRecordLocationService();
                    e.onComplete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.computation())
                .subscribe(new Consumer<Void>() {
                    @Override
                    public void accept(Void aVoid) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    public static boolean hasBaseData(String userId) {
        return ModuleApiManager.getContactApi().hasBaseData(userId);
    }

    /**
     * Posts to the UI handler, so it can be called from any thread. The dialog is built by a
     * factory that receives a Context from the auth module. The dialog is shown, and logout
     * performed, only while the auth module reports a login, so a second call after logout shows
     * nothing.
     */
    public static void logoutAndshowErrorDialog(final String errorMsg){
        BaseApplication.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Method.Func1<Context, AlertDialog> dialogCreator = new Method.Func1<Context, AlertDialog>() {
                    @Override
                    public AlertDialog invoke(Context context) {
                        View contentView = LayoutInflater.from(context).inflate(R.layout.confirm_dialog2, null);
                        // Hides the cancel and centre buttons, leaving OK as the only button; with
                        // setCancelable(false), OK and the long press below are the only ways to
                        // close the dialog.
                        contentView.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
                        contentView.findViewById(R.id.btn_centre).setVisibility(View.GONE);
                        TextView titleView = contentView.findViewById(R.id.title_name);
                        titleView.setText(UITools.getLocaleTextResource(R.string.reminder));
                        TextView textView = contentView.findViewById(R.id.text_view);
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(errorMsg);

                        AlertDialog dialog = new AlertDialog.Builder(context)
                                .setCancelable(false)
                                .setView(contentView)
                                .create();

                        contentView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        // A long press on the message, set up through ViewUtil.setLongClick, also
                        // dismisses the dialog.
                        ViewUtil.setLongClick(textView, 5000, new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                dialog.dismiss();
                                return true;
                            }
                        });
                        return dialog;
                    }
                };
                IAuthApi authApi = ModuleApiManager.getAuthApi();
                if(authApi.isLogin()) {
                    // The dialog is shown before logout runs.
                    authApi.showLoginAlertDialog(dialogCreator);
                    authApi.logout();
                }
            }
        });
    }
}
