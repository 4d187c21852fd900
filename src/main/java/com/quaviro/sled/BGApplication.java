/*
 * Sets up each process of the app according to its process name: the two keep-alive daemon
 * processes get only the keep-alive client, while the main process runs the full startup and other
 * processes stop early. attachBaseContext creates a marker file that onCreate deletes as its last
 * step. It also shows a loading screen if the welcome activity is on top. The main process then
 * registers a forced-logout receiver, starts a background message looper, starts the push and
 * daemon services and sets up modules. Push clicks open the main activity with an optional
 * open-chat action, and getResources keeps the font scale at its default.
 */
package com.quaviro.sled;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.quaviro.push.PushSdk;
import com.quaviro.push.ReceivePushParams;
import com.quaviro.sled.action.ContactPermissionControlModule;
import com.quaviro.sled.activity.LoginActivity;
import com.quaviro.sled.activity.MainActivity;
import com.quaviro.sled.activity.StartLoadingActivity;
import com.quaviro.sled.activity.WelcomeActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.contact.ContactPhoneStateListener;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.module.IModule;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.service.DaemonReceiver1;
import com.quaviro.sled.service.DaemonReceiver2;
import com.quaviro.sled.service.DaemonService1;
import com.quaviro.sled.service.DaemonService2;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.Util;
import com.lotuseed.android.Lotuseed;
import com.marswin89.marsdaemon.DaemonClient;
import com.marswin89.marsdaemon.DaemonConfigurations;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

public class BGApplication extends CMBaseApplication {
    protected SingleDeviceBroadcastReceiver singleDeviceReceiver;

    protected Handler messageProcessHandler;
    protected HandlerThread messageProcessThread;
    protected Looper messageProcessLooper;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed before any class from a secondary dex is touched, so it runs
        // right after the base context is attached and before everything else here.
        MultiDex.install(this);
        afterAttachBaseContext();

        // The same Application class is created in every process of the app, so the process name
        // decides which startup path runs.
        String process = Util.getCurProcessName(this);
        // Daemon processes only need the keep-alive client
        if(Build.CPU_ABI != null && !Build.CPU_ABI.contains("x86")) {
            if(process.equals(getPackageName() + ":daemon1") ||
                    process.equals(getPackageName() + ":daemon2")) {
                DaemonClient client = new DaemonClient(createDaemonConfigurations());
                client.onAttachBaseContext(base);
                // Returning here keeps daemon processes from creating the marker file or launching
                // any activity.
                return;
            }
        }
        if(!isStartWaitProcess()) {
            try {
                // The file is created here and deleted as the final step of onCreate, so while it
                // exists the main process has not finished onCreate.
                File dir = getStartWaitTempFile();
                if(!dir.exists())
                    dir.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The loading screen is shown only when the welcome activity is the top of the current
            // task. NEW_TASK is needed because startActivity is called from an Application context
            // rather than an activity.
            if(isWelcomeMainActivity()) {
                Intent intent = new Intent(this, StartLoadingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * The process names here must match the ":daemon1" and ":daemon2" checks in attachBaseContext
     * and onCreate; each entry pairs a process with its service and receiver class.
     */
    protected DaemonConfigurations createDaemonConfigurations() {
        DaemonConfigurations.DaemonConfiguration configuration1 = new DaemonConfigurations.DaemonConfiguration(
                getPackageName() + ":daemon1",
                DaemonService1.class.getCanonicalName(),
                DaemonReceiver1.class.getCanonicalName());
        DaemonConfigurations.DaemonConfiguration configuration2 = new DaemonConfigurations.DaemonConfiguration(
                getPackageName() + ":daemon2",
                DaemonService2.class.getCanonicalName(),
                DaemonReceiver2.class.getCanonicalName());

        return new DaemonConfigurations(configuration1, configuration2);
    }

    /**
     * Only the single top task is inspected. Any Throwable, such as a null manager, leaves the
     * result false, so the loading screen is then skipped.
     */
    protected boolean isWelcomeMainActivity() {
        boolean welcomeActivity = false;
        try {
            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(1);
            if (!ArrayUtil.isEmpty(list)) {
                ComponentName cpn = list.get(0).topActivity;
                if(cpn.getClassName().equals(WelcomeActivity.class.getName())){ // //判断是欢迎页
                    welcomeActivity = true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return welcomeActivity;
    }

    @Override
    public void onCreate() {

        com.quaviro.sled.atcompile.BaseApplication.Instance = this;
        String process = Util.getCurProcessName(this);

        // Daemon and ":remote" processes return before super.onCreate, so the base class's
        // handler, cache and broadcast manager are never set up there. Only the atcompile Instance
        // assigned above is available in them.
        if(process.equals(getPackageName() + ":daemon1") ||
                process.equals(getPackageName() + ":daemon2") ||
                process.equals(getPackageName() + ":remote"))
            return;
        // Any other process not named exactly as the package also stops here, so everything below
        // runs only in the main process.
        if(!process.equals(getPackageName()))
        {
            return;
        }
        initModuleAction = new InitModuleAction();

        super.onCreate();

        singleDeviceReceiver = new SingleDeviceBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(CommonStatic.ACTION_SINGLE_DEVICE);
        // The receiver is registered through BaseApplication.Instance, which super.onCreate has
        // just set. It is unregistered in exit().
        BaseApplication.Instance.registerLocalBroadcastReceiver(singleDeviceReceiver, filter);

        // Work posted to messageProcessHandler runs on this "MessageProgress" background thread,
        // not on the UI thread.
        messageProcessThread = new HandlerThread("MessageProgress");
        messageProcessThread.start();
        messageProcessLooper = messageProcessThread.getLooper();
        messageProcessHandler = new Handler(messageProcessLooper);

        ContactPhoneStateListener.getInstance().start();

        try{
            // The action intent is limited by setPackage to this app's own service. A failure to
            // start it is only logged, and startup continues.
            Intent pushServier = new Intent(CommonStatic.ACTION_APNS_START_SERVICE);
            pushServier.setPackage(getPackageName());
            startService(pushServier);
        }catch (Throwable e){
            e.printStackTrace();
        }

        if(ATCompileUtil.LOTUSE_ENABLED) {
            Lotuseed.setDebugMode(true);
            Lotuseed.init(this);
        }
        // The same x86 exclusion as in attachBaseContext applies, so daemon processes are never
        // started on x86 devices.
        if(Build.CPU_ABI != null && !Build.CPU_ABI.contains("x86")) {
            try {
                startService(new Intent(this, DaemonService1.class));
            } catch (Throwable e) {
                e.printStackTrace();

            }
        }
        // Deleting the marker last means it survives if any earlier step in onCreate throws.
        getStartWaitTempFile().delete();
    }
    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        ContactPhoneStateListener.getInstance().hide();
    }

    @Override
    public void exit() {
        // The receiver is unregistered before the base exit finishes activities and schedules the
        // process to end.
        if(singleDeviceReceiver != null)
            unregisterLocalBroadcastReceiver(singleDeviceReceiver);
        super.exit();
    }
    /**
     * Clearing AppInit.modules first means repeated calls do not stack duplicates. After that, the
     * API modules are added in list order and the permission module is always added last. It runs
     * through InitModuleAction.
     */
    protected void initModule()
    {
        if(AppInit.modules != null && !AppInit.modules.isEmpty())
        {
            AppInit.modules.clear();
        }
        List<IModule> apimodules = ModuleApiManager.getModules();

        for (int i = 0; i < apimodules.size(); i++) {
            IModule module = apimodules.get(i);
            addModule(module);
        }

        ContactPermissionControlModule permissionModule = new ContactPermissionControlModule();
        addModule(permissionModule);
    }

    protected void addModule(IModule module)
    {
        AppInit.addModule(module);
    }

    /**
     * Both attachBaseContext (which creates the file) and onCreate (which deletes it) resolve the
     * same path, "startWaitTemp" under the files directory, through this method.
     */
    public File getStartWaitTempFile()
    {
        return new File(getFilesDir(), "startWaitTemp");
    }

    @Override
    public void broughtToFront() {
        super.broughtToFront();
        Intent intent = new Intent();
        intent.setClass(this, WelcomeActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // For a non-default font scale, getResources is called so that it resets the configuration
        // before the base class handles the change.
        if (newConfig.fontScale != 1)
            getResources();
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public Resources getResources() {
        // Any fontScale other than 1, for example 1.3 from a large system text setting, makes the
        // configuration reset to defaults. As a result, app text ignores the system font size.
        Resources res = super.getResources();
        if(res.getConfiguration().fontScale!=1){//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }
    @Override
    protected void initPushManager() {
        // The click listener is registered before the base push setup runs.
        PushSdk.init(new PushSdk.Listener() {
            @Override
            public void onPushClick(ReceivePushParams params) {
                // Clicks that arrive while no user is logged in are dropped without opening
                // anything.
                if(!ModuleApiManager.getAuthApi().isLogin())
                    return;
                Intent intent = ModuleApiManager.getLauncherApi().makeMainActivityIntent(BGApplication.this);
                // The intent always targets the MessageCenter tab. actionParams is added only when
                // tryMakeOpenChatAction returns a non-empty string.
                intent.putExtra("tabKey", "MessageCenter");
                if(params == null)
                    ;
                else
                {
                    String acton = tryMakeOpenChatAction(params);
                    if(!TextUtils.isEmpty(acton))
                        intent.putExtra("actionParams", acton);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainActivity.isMainActivityStarting = true;
                startActivity(intent);
            }
        });

        super.initPushManager();
    }

    /**
     * Returns null for null params, an empty message id, an account chat that may not be opened,
     * or any exception, such as a missing login info.
     */
    protected String tryMakeOpenChatAction(ReceivePushParams params) {
        try{
            if(params == null || TextUtils.isEmpty(params.getMsgId()))
                return null;
            DMessageModel msgModel = new DMessageModel();
            msgModel.setFromCompany(params.getFromCompany());
            msgModel.setFromId(params.getFromId());
            msgModel.setFromName(params.getFromName());
            msgModel.setFromType(params.getFromType());

            msgModel.setToCompany(params.getToCompany());
            msgModel.setToId(params.getToId());
            msgModel.setToName(params.getToName());
            msgModel.setToType(params.getToType());
            // This fills the talk-with fields read below, using the logged-in user's id. It throws
            // if there is no login info, which the catch turns into null.
            msgModel.initTalkWith(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
            // Account chats open only for unknown accounts or invoke type 2
            boolean canOpenChat = (msgModel.getTalkWithType() != BaseMessageModel.TALK_WITH_TYPE_ACCOUNT);
            if(!canOpenChat)
            {
                DAccountModel accountModel = DAccountModel.getById(msgModel.getTalkWithId());
                canOpenChat = accountModel == null || accountModel.getInvokeType() == 2;
            }

            if(!canOpenChat)
                return null;
            else
                return String.format("[OpenChat]\n company=%s \n id=%s \n name=%s \n targetType=%s",
                        msgModel.getTalkWithCompany(), msgModel.getTalkWithId(), msgModel.getTalkWithName(),
                                msgModel.getTalkWithType());
        }
        catch (Throwable ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * The broadcast is ignored when logged out. Otherwise the device and time extras are saved in
     * the static LoginActivity.forceLogoutInfo before cancellation runs, so they are already set
     * when logout proceeds.
     */
    protected class SingleDeviceBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(!ModuleApiManager.getAuthApi().isLogin())
                return;
            LoginActivity.ForceLogoutInfo logoutInfo = new LoginActivity.ForceLogoutInfo();
            logoutInfo.device = intent.getStringExtra("device");
            logoutInfo.time =  (Date) intent.getSerializableExtra("time");
            LoginActivity.forceLogoutInfo = logoutInfo;
            ModuleApiManager.getAuthApi().cancellation(BGApplication.this);
        }
    }

    /**
     * Wraps initModule as a Method.Action so it can be stored in initModuleAction and invoked
     * later.
     */
    protected class InitModuleAction implements Method.Action
    {

        @Override
        public void invoke() {
            initModule();
        }
    }
}
