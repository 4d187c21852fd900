/*
 * Boots the main application process: after the base class runs, any other process returns early,
 * and the main one registers local and system broadcast receivers, installs a global RxJava error
 * handler, loads the XML settings into ATCompileUtil and starts push and login-dependent setup off
 * the main thread. Static fields such as Instance, pushManager, needStartScreenLock, deviceInfoMap
 * and sdkVersion serve as process-wide caches that other code reads. Unread-message broadcasts are
 * debounced through uiHandler into a single shortcut refresh, and screen broadcasts drive the
 * lock-screen flag and the aCache "isLocking" entry. exit undoes the receiver registrations made
 * in onCreate.
 */
package com.quaviro.sled;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.quaviro.push.AbstractPushManager;
import com.quaviro.push.PushManagerFactory;
import com.quaviro.push.emui.EmuiPushManager;
import com.quaviro.push.flyme.FlymePushManager;
import com.quaviro.push.miui.MiuiPushManager;
import com.quaviro.push.oppo.OppoPushManager;
import com.quaviro.sled.SafeClient.SafeClientManager;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.exception.ExceptionUtil;
import com.quaviro.sled.exception.ForceThrowException;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.plugin.RePluginManager;
import com.quaviro.sled.rx.EmptyNextAction;
import com.quaviro.sled.rx.EmptyThrowableAction;
import com.quaviro.sled.util.AppSharedPreferences;
import com.quaviro.sled.util.EnterpriseUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.ServerConfigManager;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.Util;
import com.quaviro.sled.util.XmlConfig;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.RePluginConfig;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;

public class CMBaseApplication extends BaseApplication {
    /**
     * Filled once by getSdkVersion; null means it has not been read yet.
     */
    protected static Integer sdkVersion;
    /**
     * Set in afterAttachBaseContext and again in onCreate; the static helpers getDeviceInfo and
     * backHome dereference it, so they must not run before the context is attached.
     */
    public static CMBaseApplication Instance;
    /**
     * Pending-refresh state shared by receiveOrUpdateMessagesReceiver and receiveOrUpdateShortcut;
     * the flag is cleared after a full refresh, while updateShortcutId is only ever overwritten.
     */
    private boolean isUpdateAllShortcut;
    private String updateShortcutId;

    private LockScreenBroadcastReceiver lockReceiver;
    private BroadcastReceiver rePluginInitedBroadcastReceiver;

    public static final String APP_EXIT_ACTION = "APP_EXIT_ACTION";
    /**
     * Three states: null until needStartScreenLock() first reads the setting, after which the
     * screen-off receiver or setNeedStartScreenLock decides its value.
     */
    private static Boolean needStartScreenLock = null;
    /**
     * Captured when the class is first loaded, so it marks roughly when the process started.
     */
    public static long appStartTime = System.currentTimeMillis();
    public static Method.Action initModuleAction;
    public static AbstractPushManager pushManager;

    @Override
    public void onCreate() {
        // Assigned before super.onCreate so that code run by the base class already finds this
        // object.
        Instance = this;
        super.onCreate();

        // Any process whose name differs from the package name stops here, without receivers or
        // push setup.
        if(!isMainProcess())
            return;

        AppGlobal.initGlobal(this);

        // Registration waits for RePluginManager's local "inited" broadcast when the plugin layer
        // is not ready yet; the receiver is kept in a field so onTerminate can remove it.
        if (RePluginManager.isInited) {
            registerPluginReceiver();
        } else {
            rePluginInitedBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    registerPluginReceiver();
                }
            };
            BaseApplication.Instance.registerLocalBroadcastReceiver(rePluginInitedBroadcastReceiver, new IntentFilter(RePluginManager.RE_PLUGIN_MANAGER_IS_INITED));
        }

        // Screen events are system broadcasts, so this receiver goes through registerReceiver
        // rather than the local mechanism; exit unregisters it.
        lockReceiver = new LockScreenBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.USER_PRESENT");
        registerReceiver(lockReceiver, filter);

        IntentFilter receiveOrUpdateIntentFilter = new IntentFilter();
        receiveOrUpdateIntentFilter.addAction("com.quaviro.action.BT_BROADCAST");
        receiveOrUpdateIntentFilter.addAction(CommonStatic.ACTION_BULLETIN_ADD);
        receiveOrUpdateIntentFilter.addAction(CommonStatic.ACTION_RECEIVE_ONE_MSG);
        receiveOrUpdateIntentFilter.addAction(CommonStatic.ACTION_MESSAGE_CENTER_UPDATE);
        receiveOrUpdateIntentFilter.addAction(CommonStatic.ACTION_REFRESH_ONE_MSG);
        receiveOrUpdateIntentFilter.addAction(CommonStatic.ACTION_BULLETIN_DELETE);
        receiveOrUpdateIntentFilter.addAction(CommonStatic.ACTION_BULLETIN_READED);
        receiveOrUpdateIntentFilter.addAction(CommonStatic.ACTION_MESSAGE_READED);
        // Every message and bulletin change action goes to one receiver, which merges them into
        // one delayed shortcut refresh.
        BaseApplication.Instance.registerLocalBroadcastReceiver(receiveOrUpdateMessagesReceiver, receiveOrUpdateIntentFilter);

        // Handles errors RxJava cannot deliver to a subscriber: they are printed and swallowed,
        // unless a ForceThrowException is found, in which case the wrapping RuntimeException is
        // thrown and RxJava passes it to the thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                // A null result means no ForceThrowException was found for this throwable, and the
                // error is ignored.
                ForceThrowException cause = (ForceThrowException) ExceptionUtil.getCause(throwable, ForceThrowException.class);
                if (cause != null) {
                    throw new RuntimeException(cause);
                }
            }
        });
        // Repeats the main-process test, here comparing against AppGlobal.packageName.
        if (AppGlobal.packageName.equals(Util.getCurProcessName(this))) {
            // ATCompileUtil is filled from the app-setting document before AppInit.init; when
            // XmlConfig.getDocument returns a different object, it is filled again from that one
            // after AppInit, so the second document's values are applied last.
            Document document = XmlConfig.getAppSettingDocument4j();
            ATCompileUtil.init(document);
            Document document1 = XmlConfig.getDocument();
            AppInit.init(this);
            if (document != document1)
                ATCompileUtil.init(document1);
            ModuleApiManager.getSettingApi().checkOldScreenPwd(Instance);

            AppSharedPreferences.addCurVerCount();
            
            initPushManager();
            initDelay();
        }
    }

    /**
     * Runs on the computation scheduler and does nothing but complete when the user is not logged
     * in; failures go to EmptyThrowableAction, so they never reach the global RxJava handler
     * above.
     */
    protected void initDelay() {
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> emitter) throws Exception {
                try {
                    if (ModuleApiManager.getAuthApi().isLogin()) {
                        ServerConfigManager.trySetAutoCompile();
                        EnterpriseUtil.reloadDiskUrl();
                        ServerConfigManager.changeModuleServices();
                    }
                    emitter.onComplete();
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    emitter.onError(ex);
                }

            }
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new EmptyNextAction(), new EmptyThrowableAction());
    }

    /**
     * Reached either straight from onCreate or from the RePlugin "inited" broadcast; failures are
     * printed and dropped.
     */
    private void registerPluginReceiver() {
        try {
            SafeClientManager.getSafeClient().registerReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTerminate() {
        // The field is non-null only when the plugin layer was not ready during main-process
        // onCreate.
        if (rePluginInitedBroadcastReceiver != null) {
            BaseApplication.Instance.unregisterLocalBroadcastReceiver(rePluginInitedBroadcastReceiver);
        }
        try {
            // exit unregisters the same receiver, so this may run for one that is already gone;
            // any exception is dropped.
            unregisterLocalBroadcastReceiver(receiveOrUpdateMessagesReceiver);
        } catch (Exception e) {
        }
        super.onTerminate();
    }

    @Override
    protected RePluginConfig createConfig() {
        RePluginConfig c = new RePluginConfig();
        // Classes not found in a plugin are looked up in the host application instead.
        c.setUseHostClassIfNotFound(true);
        c.setVerifySign(false);
        return c;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        RePlugin.enableDebugger(base, true);
    }

    /**
     * Runs right after the base context is attached, before the content providers and onCreate,
     * so code reached that early finds the static instances.
     */
    protected void afterAttachBaseContext() {
        Instance = this;
        BaseApplication.Instance = this;
        com.quaviro.sled.atcompile.BaseApplication.Instance = this;
    }

    /**
     * True only for the process whose name equals the package name exactly.
     */
    protected boolean isMainProcess() {
        return this.getPackageName().equals(Util.getCurProcessName(this));
    }

    public static ApplicationInfo getCurrentAppInfo(Context context) {
        PackageManager localPackageManager = context.getPackageManager();
        ApplicationInfo localApplicationInfo = null;
        try {
            // On any lookup failure the method returns null; the flag value is passed through
            // unchanged.
            localApplicationInfo = localPackageManager.getApplicationInfo(context.getPackageName(), 8192);
        } catch (Exception localNameNotFoundException) {
        }
        return localApplicationInfo;
    }

    /**
     * SDK_INT is read by reflection and cached; on failure -1 is returned without caching, so the
     * next call tries again.
     */
    public static int getSdkVersion() {
        if (sdkVersion == null) {
            try {
                sdkVersion = Build.VERSION.class.getField("SDK_INT").getInt(new Build.VERSION());
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
        return sdkVersion;
    }

    protected static Map<String, String> deviceInfoMap;

    /**
     * Built on the first call and cached, so later changes to telephony state are not seen. Above
     * API 28 the Android ID fills the imsi, imei and iccid keys instead of telephony identifiers,
     * while mobile, model and os are filled the same way in both branches.
     */
    public static Map<String, String> getDeviceInfo() {
        if (deviceInfoMap == null) {
            HashMap<String, String> map = new HashMap<String, String>();
            TelephonyManager tm = (TelephonyManager) Instance.getSystemService(Context.TELEPHONY_SERVICE);

            if (android.os.Build.VERSION.SDK_INT > 28) {
                String androidId = Settings.Secure.getString(Instance.getContentResolver(), Settings.Secure.ANDROID_ID);

                map.put("imsi", androidId);
                map.put("imei", androidId);
                map.put("iccid", androidId);
                map.put("mobile", tm.getLine1Number());
                map.put("model", android.os.Build.MODEL);
                map.put("os", android.os.Build.VERSION.RELEASE);
            } else {
                map.put("imsi", tm.getSubscriberId());
                map.put("imei", tm.getDeviceId());
                map.put("iccid", tm.getSimSerialNumber()); // SIM卡号码
                map.put("mobile", tm.getLine1Number());
                map.put("model", android.os.Build.MODEL);
                map.put("os", android.os.Build.VERSION.RELEASE);
            }
            deviceInfoMap = map;
        }
        return deviceInfoMap;
    }

    @Override
    public void exit() {
        super.exit();

        // APP_EXIT_ACTION is broadcast locally first, so listeners react before the receivers
        // below are removed.
        Intent intent_logout = new Intent(APP_EXIT_ACTION);
        Instance.sendLocalBroadcast(intent_logout);

        // lockReceiver is set only when onCreate reached main-process setup.
        if (null != lockReceiver) {
            CMBaseApplication.this.unregisterReceiver(lockReceiver);
        }

        try {
            SafeClientManager.getSafeClient().unregisterReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppInit.release(this);

        try {
            unregisterLocalBroadcastReceiver(receiveOrUpdateMessagesReceiver);
        } catch (Exception e) {
        }
    }

    public void onResume(Activity activity) {
    }

    public void broughtToFront() {
    }

    public static void backHome() {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // Needed because Instance is an application context, not an activity, and starting an
            // activity from it requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            Instance.startActivity(intent);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The setting is read only on the first call; later changes reach the cache only through
     * setNeedStartScreenLock or the screen-off receiver.
     */
    public static boolean needStartScreenLock() {
        if (needStartScreenLock == null)
            needStartScreenLock = ModuleApiManager.getSettingApi().isEnableLockScreen();
        return needStartScreenLock;
    }

    public static void setNeedStartScreenLock(boolean needStart) {
        needStartScreenLock = needStart;
    }

    class LockScreenBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Screen-on and user-present both mark the device as not locking.
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                aCache.put("isLocking", "0");
            } else if (ModuleApiManager.getAuthApi().isLogin() && Intent.ACTION_SCREEN_OFF.equals(action)
                && ModuleApiManager.getSettingApi().isEnableLockScreen() && !ModuleApiManager.getSettingApi().getLockScreenImpl().isOpened()) {
                // The lock activity opens only when this app's package owns the top task, yet
                // needStartScreenLock is set to true even when another app is in front.
                if (getPackageName().equals(getTopActivityPackageName(context))) {
                    ModuleApiManager.getSettingApi().goLockScreenActivity(context, false);
                    aCache.put("isLocking", "1");
                }
                needStartScreenLock = true;
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                aCache.put("isLocking", "0");
            }
        }
    }

    private String getTopActivityPackageName(Context context){
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is requested; the method returns null when the list is null or empty.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        if(runningTaskInfos != null && !runningTaskInfos.isEmpty()){
            return runningTaskInfos.get(0).topActivity.getPackageName();
        }else{
            return null;
        }

    }

    /**
     * A full refresh takes priority over a single id: with the flag set and updateShortcutId "A",
     * only the full refresh runs and the flag is cleared.
     */
    private Runnable receiveOrUpdateShortcut = new Runnable() {
        @Override
        public void run() {
            if (isUpdateAllShortcut) {
                ModuleApiManager.getSettingApi().updateAllShortcut(CMBaseApplication.this, 5, null);
                isUpdateAllShortcut = false;
            } else if (!TextUtils.isEmpty(updateShortcutId)) {
                ModuleApiManager.getSettingApi().updateAllShortcut(CMBaseApplication.this, 5, updateShortcutId);
            }
        }
    };

    private BroadcastReceiver receiveOrUpdateMessagesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // When ATContact.ShortcutHasUnreadCount is false, every broadcast is ignored.
            if (!ATCompileUtil.ATContact.ShortcutHasUnreadCount) {
                return;
            }
            int talkWithType = intent.getIntExtra("talkWithType", -1);
            String talkWithId = intent.getStringExtra("talkWithId");
            // A broadcast with neither a type nor an id asks for a refresh of all shortcuts.
            if (talkWithType == -1 && TextUtils.isEmpty(talkWithId)) {
                isUpdateAllShortcut = true;
                // Removing the pending run before posting debounces: a burst of broadcasts within
                // 2000 ms leads to one run, 2000 ms after the last broadcast.
                uiHandler.removeCallbacks(receiveOrUpdateShortcut);
                uiHandler.postDelayed(receiveOrUpdateShortcut, 2000);
                return;
            }
            // Only talkWithType 5 is acted on; other types that carry an id are ignored.
            if (talkWithType == 5) {
                if (!TextUtils.isEmpty(talkWithId)) {
                    // Only one id can be pending: with "A" pending and a broadcast for "B", the
                    // refresh becomes a full refresh and "B" is remembered.
                    if (!TextUtils.isEmpty(updateShortcutId) && !updateShortcutId.equals(talkWithId))
                        isUpdateAllShortcut = true;
                    updateShortcutId = talkWithId;
                } else
                    isUpdateAllShortcut = true;
                uiHandler.removeCallbacks(receiveOrUpdateShortcut);
                uiHandler.postDelayed(receiveOrUpdateShortcut, 2000);
            }
        }
    };
    //是否为启动的等待的进程
    protected boolean isStartWaitProcess() {
        // Returns false when the current process name cannot be read or is empty.
        String processName = Util.getCurProcessName(this);
        if(!TextUtils.isEmpty(processName))
            return processName.endsWith("appStarting");
        return false;
    }
    /**
     * Uses a plain thread: SYSTEM_PUSH entries configure the push manager named by their "type"
     * value, entries of any other type are skipped, and EmuiPushManager.setting always runs before
     * PushManagerFactory picks the manager.
     */
    protected void initPushManager() {
        new Thread(){
            public void run() {
                super.run();
                // 初始化推送分类
                Iterator<HashMap<String, String>> ite = ATCompileUtil.ATApp.SYSTEM_PUSH.iterator();
                while (ite.hasNext()) {
                    HashMap<String, String> map = ite.next();
                    String type = map.get("type");
                    if ("miui".equals(type)) {
                        String appId = map.get("appId");
                        String appKey = map.get("appKey");
                        MiuiPushManager.setting(appId, appKey);
                    } else if ("flyme".equals(type)) {
                        String appId = map.get("appId");
                        String appKey = map.get("appKey");
                        FlymePushManager.setting(appId, appKey);
                    } else if ("oppo".equals(type)) {
                        String appKey = map.get("appKey");
                        String appSecret = map.get("appSecret");
                        OppoPushManager.setting(appKey, appSecret);
                    }
                }
                EmuiPushManager.setting();
                // 初始化推送
                pushManager = PushManagerFactory.createPushManager();
                if (pushManager != null) {
                    pushManager.init(CMBaseApplication.this, new AbstractPushManager.PushManagerListener() {
                        @Override
                        public void onInitSuccess() {
                            // The push id is stored only when non-empty, but it is logged in every
                            // case.
                            String pushId = pushManager.getPushId();
                            if (!TextUtils.isEmpty(pushId))
                                SharedPrefManager.getInstance(CMBaseApplication.this).setPushId(pushId);
                            Log.d("pushId", "pushId:" + pushId);
                        }

                        @Override
                        public void onInitFail() {
                        }
                    });
                    // Called right after init is requested, without waiting for either listener
                    // callback.
                    pushManager.clearNotification();
                }
            };
        }.start();
    }
}
