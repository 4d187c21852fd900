/*
 * Bootstraps the application when it starts. The crash handler is installed first, then the image
 * loader and modules; main-process-only setup follows: Stetho, the message and collection content
 * factories and a delayed crash-report upload. The rest runs later on an RxJava computation thread
 * through initDelay. The static receivers here are registered in initDelay and initDev and
 * unregistered in release and destoryDev, so those calls must come in pairs. The receivers turn
 * broadcasts into developer actions, data clearing or logout, and message or collection type ids
 * are mapped to content classes for the two factories.
 */
package com.quaviro.sled;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Debug;
import android.os.Looper;
import android.widget.Toast;

import com.activeandroid.query.Delete;
import com.quaviro.sled.SafeClient.SafeClientManager;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.db.BugSQLiteOpenHelper;
import com.quaviro.sled.db.GlobalDatabaseHolder;
import com.quaviro.sled.db.compat.SQLiteDatabaseCompat;
import com.quaviro.sled.db.compat.SQLiteOpenHelperCompat;
import com.quaviro.sled.exception.DefaultUncaughtExceptionHandler;
import com.quaviro.sled.exception.ForceThrowException;
import com.quaviro.sled.http.ConfigService;
import com.quaviro.sled.http.RequestContext;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.model.collection.BlogCollectionContent;
import com.quaviro.sled.model.collection.CollectionContentFactory;
import com.quaviro.sled.model.collection.CombineCollectionContent;
import com.quaviro.sled.model.collection.Common1CollectionContent;
import com.quaviro.sled.model.collection.DiskCollectionContent;
import com.quaviro.sled.model.collection.FileCollectionContent;
import com.quaviro.sled.model.collection.HrefCollectionContent;
import com.quaviro.sled.model.collection.ImageCollectionContent;
import com.quaviro.sled.model.collection.LocationCollectionContent;
import com.quaviro.sled.model.collection.MixCollectionContent;
import com.quaviro.sled.model.collection.TextCollectionContent;
import com.quaviro.sled.model.collection.VideoCollectionContent;
import com.quaviro.sled.model.collection.VoiceCollectionContent;
import com.quaviro.sled.model.message.BulletinMessageContent;
import com.quaviro.sled.model.message.CamofMessageContent;
import com.quaviro.sled.model.message.CancelMessageContent;
import com.quaviro.sled.model.message.CardMessageContent;
import com.quaviro.sled.model.message.CombineForwardMessageContent;
import com.quaviro.sled.model.message.Common1MessageContent;
import com.quaviro.sled.model.message.ComplexMessageContent;
import com.quaviro.sled.model.message.EventMessageContent;
import com.quaviro.sled.model.message.FileMessageContent;
import com.quaviro.sled.model.message.FileOnlineMessageContent;
import com.quaviro.sled.model.message.ImageMessageContent;
import com.quaviro.sled.model.message.LocationMessageContent;
import com.quaviro.sled.model.message.MessageContentFactory;
import com.quaviro.sled.model.message.MixMessageContent;
import com.quaviro.sled.model.message.NewDiskShareMessageContent;
import com.quaviro.sled.model.message.RedPacketMessageContent;
import com.quaviro.sled.model.message.RemoteVideoMessageContent;
import com.quaviro.sled.model.message.RevokeMessageContent;
import com.quaviro.sled.model.message.ShakeMessageContent;
import com.quaviro.sled.model.message.ShareMessageContent;
import com.quaviro.sled.model.message.TextMessageContent;
import com.quaviro.sled.model.message.UnkonwMessageContent;
import com.quaviro.sled.model.message.VideoCallMessageContent;
import com.quaviro.sled.model.message.VideoMessageContent;
import com.quaviro.sled.model.message.VoiceCallMessageContent;
import com.quaviro.sled.model.message.VoiceMessageContent;
import com.quaviro.sled.module.IAuthApi;
import com.quaviro.sled.module.IModule;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.p2p.FileServer;
import com.quaviro.sled.plugin.RePluginManager;
import com.quaviro.sled.rx.EmptyNextAction;
import com.quaviro.sled.rx.EmptyThrowableAction;
import com.quaviro.sled.service.ReportBugService;
import com.quaviro.sled.service.ServiceHelper;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.Util;
import com.quaviro.sled.util.ZipUtils;
import com.quaviro.ugcupload.TXUGCUploader;
import com.quaviro.utils.logcat.LogcatProcessor;
import com.facebook.stetho.Stetho;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.extension.BGImageDecoder;
import com.nostra13.universalimageloader.extension.BGImageDownloader;
import com.nostra13.universalimageloader.extension.BGImageLoader;
import com.raizlabs.android.dbflow.config.FlowLog;
import com.raizlabs.android.dbflow.config.FlowManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import me.touko.core.storage.FileStorage;
import me.touko.core.storage.Storage;
import me.touko.okhttp3.RetryRequestInterceptor;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

import rx.extension.RxHelper;

public class AppInit {
    /**
     * Set to true by the first init call so that any later call returns at once; nothing shown
     * here resets it.
     */
    public static AtomicBoolean hasInited = new AtomicBoolean();

    /**
     * Built by createImageLoaderConfiguration and kept here so other code can reach the
     * configuration after initImageLoader has run.
     */
    public static ImageLoaderConfiguration imageLoaderConfiguration;
    /**
     * Assigned inside the configuration builder chain, so each call to
     * createImageLoaderConfiguration replaces it with a new downloader.
     */
    public static BGImageDownloader imageDownloader;
    public static Md5FileNameGenerator fileNameGenerator;
    /**
     * Also assigned inside the builder chain, together with the memory cache it hands to the
     * configuration.
     */
    public static MemoryCache imageCache;
    /**
     * Gates both the global crash handler in stepCatchException and the delayed crash-report
     * upload thread in init; when false, neither is set up.
     */
    public static boolean CATCH_BUG = true;

    /**
     * Runs the whole startup sequence once per process; the order matters because the crash
     * handler must exist before later steps can throw, and modules are set up before the auth API
     * is queried.
     */
    public static void init(final Application app) {
        // Repeated calls, for example from several components in the same process, do nothing
        // after the first.
        if(hasInited.get())
            return;
        hasInited.set(true);

        // Installed first so that failures in every following step go through the custom handler.
        stepCatchException(app);
        initImageLoader(app);
        initModule();
        // The process name equals the package name only in the main process; secondary processes
        // skip the login lookup, Stetho, the content registrations and the bug upload.
        if(AppGlobal.packageName.equals(Util.getCurProcessName(app)))
            ModuleApiManager.getAuthApi().getLoginInfo();

        if(CATCH_BUG && AppGlobal.packageName.equals(Util.getCurProcessName(app))) {
            // The upload is deferred so that it doesn't compete with startup work: sleep(25000)
            // holds this thread 25 seconds before ReportBugService.send runs, and any failure is
            // only printed.
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(25000);
                        //上传crash日志
                        ReportBugService.send();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

        if(AppGlobal.packageName.equals(Util.getCurProcessName(app))) {
            Stetho.initializeWithDefaults(app);
            // Content factories are filled only in the main process, so other processes see empty
            // id-to-class tables.
            registMessageContents();
            registCollectionContents();
        }

        // The language is looked up on every invoke rather than cached, so a language change in
        // settings takes effect on the next request that reads it.
        RequestContext.getLanguageFunc = new Method.Func<String>() {
            @Override
            public String invoke() {
                return ModuleApiManager.getSettingApi().getCurrentLanguage(BaseApplication.Instance);
            }
        };

        initTxugcUploader();
        initDelay(app);
    }

    /**
     * Work that doesn't need to block startup runs here on the computation scheduler, in order:
     * notification channel, global database, developer receivers, logcat capture, manifest
     * services, retry interceptor, plugins, action receiver, the bug-report service, the
     * safe-client receiver, optional block monitoring and the file server. An exception in any
     * step skips all later steps.
     */
    protected static void initDelay(final Application app) {
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> emitter) throws Exception {
                try {
                    BaseNotification.initNormalChannel();
                    // The database comes before the receivers and services started below, which
                    // may read it.
                    initGlobalDb(BaseApplication.Instance);
                    AppInit.initDev(app);

                    // The logcat processor always starts; its output is written to a file only
                    // when the logcat-record preference is on.
                    LogcatProcessor.getInstance().start();
                    if (SharedPrefManager.isLogcatRecordEnable(app)) {
                        LogcatFileSaverImpl.getInstance(app).start();
                    }

                    AppInit.startServiceFromManifest(app);
                    AppInit.initRetryRequestInterceptor(app);
                    RePluginManager.installOnPreStartAppAsync(app);
                    registInvokeActionParams(app);
                    //上传crash日志
                    try {
                        // Wrapped on its own so that a failure to start this service doesn't abort
                        // the steps after it.
                        ServiceHelper.startIfNotRunning(CMBaseApplication.Instance, ReportBugService.class);
                    }
                    catch (Throwable e) {
                        e.printStackTrace();
                    }

                    SafeClientManager.getSafeClient().registerReceiver();

                    if (SharedPrefManager.isBlockCanaryEnable(app)) {
                        LinkBlockCanary.getInstance().start();    //监听主线程阻塞时长
                    }
                    FileServer.getInstance().checkInit();


                    emitter.onComplete();
                }
                catch (Exception e1) {
                    e1.printStackTrace();
                    emitter.onError(e1);
                    throw  new ForceThrowException(e1);
                }
            }
        }).subscribeOn(Schedulers.computation()).subscribe(new Consumer<Void>() {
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
     * fileNameGenerator must be created before the configuration is built; then the BGImageLoader
     * singleton becomes the global ImageLoader instance.
     */
    public static void initImageLoader(Context context) {
        fileNameGenerator = new Md5FileNameGenerator();
        imageLoaderConfiguration = createImageLoaderConfiguration(context);
        ImageLoader.setInstance(BGImageLoader.getInstance());
    }


    /**
     * Newest requests go first (LIFO), on 8 threads at normal priority. The expire time is
     * 1000*60*60*24*7 = 604,800,000 ms, seven days. Size 0 is passed to createMemoryCache so that
     * the library picks its default cache size. The memory cache and downloader are also kept in
     * the static fields.
     */
    public static ImageLoaderConfiguration createImageLoaderConfiguration(Context context) {
        ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY)
                .defaultDisplayImageOptions(BGImageDownloader.makeDisplayOptionBuilder().build())
                .diskCache(DirectoryUtil.UNLIMITED_DISC_CACHE)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCache(imageCache = DefaultConfigurationFactory.createMemoryCache(context, 0))
                .imageDecoder(new BGImageDecoder())
                .imageDownloader(imageDownloader = new BGImageDownloader(context))
                .threadPoolSize(8)
                .setExpireTime(1000 * 60 * 60 * 24 *7)
                .build();
        return imageLoaderConfiguration;
    }

    /**
     * The handler is installed only when CATCH_BUG is on and only in the main process; it reads
     * CMBaseApplication.Instance rather than the app argument.
     */
    protected static void stepCatchException(final Application app) {
        if(CATCH_BUG) {
            if(!AppGlobal.packageName.equals(Util.getCurProcessName(CMBaseApplication.Instance)))
                return;

            // On a crash, a text report is built and written to a per-day log file and to the bug
            // database, and a heap dump is taken for out-of-memory errors. Each step has its own
            // catch, so a failure while recording still reaches superUncaughtException.
            Thread.setDefaultUncaughtExceptionHandler(new DefaultUncaughtExceptionHandler(CMBaseApplication.Instance) {
                @Override
                public void uncaughtException(final Thread thread, final Throwable ex) {
                    Map<String, String> deviceInfoMap = CMBaseApplication.getDeviceInfo();
                    StringBuilder reportMsg = new StringBuilder();
                    PackageInfo pkgInfo = null;
                    try {
                        // If the package lookup fails, pkgInfo stays null and the appVersion
                        // section below is left out of the report.
                        pkgInfo = CMBaseApplication.Instance.getPackageManager().getPackageInfo(CMBaseApplication.Instance.getPackageName(), PackageManager.GET_META_DATA);
                    }
                    catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    final String errorStackMessage = getStackMessage(ex);
                    // The report sections are, in order: tag, app version, project, device info,
                    // thread and stack trace, each header followed by CRLF lines.
                    reportMsg.append("tag:" + ATCompileUtil.TAG);
                    if (pkgInfo != null) {
                        reportMsg.append("appVersion----------------\r\n");
                        reportMsg.append("VersionCode: " + pkgInfo.versionCode + "; VersionName: " + pkgInfo.versionName + "\r\n");
                    }
                    reportMsg.append("project----------------\r\n");
                    reportMsg.append(ATCompileUtil.PROJECT.toString() + "\r\n");
                    reportMsg.append("deviceInfo----------------\r\n");
                    reportMsg.append(deviceInfoMap.toString() + "\r\n");
                    reportMsg.append("thread----------------\r\n");
                    reportMsg.append(thread + "\r\n");
                    reportMsg.append("stackMessage----------------\r\n");
                    reportMsg.append(errorStackMessage + "\r\n");
                    // Stays null when no user is logged in or when the auth lookup throws, so the
                    // bug record is stored without a creator.
                    String createBy = null;
                    try {
                        IAuthApi authApi = ModuleApiManager.getAuthApi();
                        if (authApi.isLogin())
                            createBy = authApi.getLoginInfo().getUserId() + " | " + authApi.getLoginInfo().getUserModel().getName();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Out-of-memory errors are recognised by a text search of the stack message,
                    // so any stack that contains the text "OutOfMemoryError", including a cause,
                    // triggers the heap dump.
                    if (errorStackMessage.contains("OutOfMemoryError")) {
                        try {
                            Debug.dumpHprofData(AppGlobal.sdcardDir + "memory.hprof");
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        // The file name joins the process name, "-error-" and the day in yyyyMMdd
                        // form, so each process gets one log file per calendar day.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                        String tmpFilePath = AppGlobal.sdcardDir + Util.getCurProcessName(CMBaseApplication.Instance) + "-error-" + sdf.format(new Date()) + ".log";
                        File tmpFile = new File(tmpFilePath);
                        if(!tmpFile.exists())
                            tmpFile.createNewFile();
                        // Opened in append mode, so the crashes of one day collect in one file,
                        // each starting after a CRLF separator.
                        FileOutputStream out = new FileOutputStream(tmpFilePath, true);
                        out.write(("\r\n").getBytes());
                        out.write(reportMsg.toString().getBytes());
                    }
                    catch (Throwable e) {
                        e.printStackTrace();
                    }


                    try {
                        // The same report text is also stored as a database row with project, tag,
                        // time and the creator found above.
                        BugSQLiteOpenHelper.insert(reportMsg.toString(), ATCompileUtil.PROJECT.toString(), ATCompileUtil.TAG, new Date(), createBy);
                    }
                    catch (Throwable e) {
                        e.printStackTrace();
                    }

                    // Runs last, after all recording, so the base handler's own behaviour still
                    // happens once the report is saved.
                    superUncaughtException(thread, ex);
                }

                // Gives the anonymous thread and click listener in alert a way to reach the base
                // class's uncaughtException, which super cannot name from inside those nested
                // classes.
                protected void superUncaughtException(Thread thread, Throwable ex) {
                    super.uncaughtException(thread, ex);
                }

                // Shows a non-cancelable dialog over the current activity and defers the base
                // handler until OK is tapped; with no current activity it only prints the stack
                // and returns.
                protected void alert(String errorMsg, final Thread thread, final Throwable ex) {
                    ex.printStackTrace();
                    if(CMBaseApplication.currentActivity == null)
                        return;
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // The new thread needs its own Looper to build and show a dialog;
                                // Looper.loop keeps that thread alive to handle the dialog's
                                // events until the process ends.
                                Looper.prepare();
                                new AlertDialog.Builder(CMBaseApplication.currentActivity).setTitle(UITools.getLocaleTextResource(R.string.program_stop_run))
                                        .setCancelable(false)
                                        .setMessage(errorMsg)
                                        .setNeutralButton(UITools.getLocaleTextResource(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                superUncaughtException(thread, ex);
                                            }
                                        })
                                        .create().show();
                                Looper.loop();
                            }
                            catch (Throwable e) {e.printStackTrace();}
                        }
                    }.start();
                }
            });
        }
    }

    /**
     * From API level 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so only broadcasts
     * from inside the app reach it; older levels have no such flag and use the two-argument
     * overload.
     */
    private static void registerNotExported(Application app, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33)
            app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            app.registerReceiver(receiver, filter);
    }

    /**
     * Registers the developer receivers and the device-state receiver; destoryDev must undo
     * exactly these registrations.
     */
    protected static void initDev(Application app) {
        registerNotExported(app, atBroadcastReceiver, new IntentFilter("com.quaviro.sled.at"));
        registerNotExported(app, dataExportBroadcastReceiver, new IntentFilter("com.quaviro.sled.data_export"));
        app.registerReceiver(openLogBroadcastReceiver, new IntentFilter("com.quaviro.sled.open_log"));
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_device_lost_toast");
        filter.addAction("action_forbid_load_toast");
        filter.addAction("action_unbind_toast");
        filter.addAction("action_other_device_bind_toast");
        filter.addAction("action_change_password_unbind_toast");
        // These actions arrive through the application's local broadcast channel, not the system
        // one, and are handled by deviceStateChangedReceiver.
        CMBaseApplication.Instance.registerLocalBroadcastReceiver(deviceStateChangedReceiver, filter);
    }

    /**
     * Must be called only after initDev: Android's unregisterReceiver throws
     * IllegalArgumentException for a receiver that was never registered.
     */
    protected static void destoryDev(Application app) {
        app.unregisterReceiver(atBroadcastReceiver);
        app.unregisterReceiver(dataExportBroadcastReceiver);
        app.unregisterReceiver(openLogBroadcastReceiver);
        CMBaseApplication.Instance.unregisterLocalBroadcastReceiver(deviceStateChangedReceiver);
    }

    /**
     * Reads an XML file whose path comes in the "f" extra and passes the parsed document to
     * ATCompileUtil.init; any failure, including a missing extra, is printed and ignored.
     */
    protected static BroadcastReceiver atBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                FileInputStream fis = new FileInputStream(intent.getStringExtra("f"));
                SAXReader reader = new SAXReader();
                //禁止解析外部实体
                try {
                    // If the parser rejects either feature, the exception is printed and the
                    // document is still read.
                    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                Document doc = reader.read(fis);
                ATCompileUtil.init(doc);
                LogPrint.error("link_dev", "at success");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Zips the app's private data directory, /data/data plus the package name, into the path given
     * by the "f" extra, then posts a short toast; errors are only printed.
     */
    protected static BroadcastReceiver dataExportBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String fString = intent.getStringExtra("f");
                String dataPath = "/data/data/" + AppGlobal.packageName;
                ZipUtils.zip(dataPath, fString);
                LogPrint.error("link_dev", "data export success");
                CMBaseApplication.Instance.postToast("导出成功...", Toast.LENGTH_SHORT);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Turns log printing on when the "o" extra is exactly "1" and off for any other value; a
     * missing extra throws inside the try, so the flag keeps its old value.
     */
    protected static BroadcastReceiver openLogBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                ATCompileUtil.LOG_PRINT_ENABLED = intent.getStringExtra("o").equals("1");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Filled by addModule; initModule walks this list once, so a module added after that call is
     * never set up by it.
     */
    public static List<IModule> modules = new ArrayList<IModule>();

    public static void addModule(IModule module) {
        modules.add(module);
    }

    /**
     * Runs the application's initModuleAction first, then calls setup on each module in order of
     * addition; a module that throws is printed and skipped, and the rest still run.
     */
    public static void initModule() {
        if(CMBaseApplication.initModuleAction != null)
            CMBaseApplication.initModuleAction.invoke();
        for (IModule module : modules) {
            try {
                module.setup();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps each device-state action to a response: device lost and login forbidden clear local
     * data, while unbind and password change keep it. All four go through dealUnbindDevice with
     * their own message. Another device binding shows a login dialog and cancels the session. A
     * null action throws inside the try and is only printed.
     */
    protected static BroadcastReceiver deviceStateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            try {
                if(intent.getAction().equals("action_device_lost_toast")) {
                    dealUnbindDevice(true, UITools.getLocaleTextResource(R.string.current_user_removed_device));
                }
                else if(intent.getAction().equals("action_forbid_load_toast")) {
                    dealUnbindDevice(true, UITools.getLocaleTextResource(R.string.current_user_forbid_device_login));
                }
                else if(intent.getAction().equals("action_unbind_toast")) {
                    dealUnbindDevice(false, UITools.getLocaleTextResource(R.string.current_user_removed_device));
                }
                else if("action_change_password_unbind_toast".equals(intent.getAction())){
                    dealUnbindDevice(false, UITools.getLocaleTextResource(R.string.password_modified_login_again));
                }
                else if(intent.getAction().equals("action_other_device_bind_toast")) {
                    // The dialog is passed as a factory so that the auth API supplies the Context
                    // it is built on; OK only dismisses it.
                    ModuleApiManager.getAuthApi().showLoginAlertDialog(new Method.Func1<Context, AlertDialog>() {
                        @Override
                        public AlertDialog invoke(Context context) {
                            return  new AlertDialog.Builder(context).setPositiveButton(UITools.getLocaleTextResource(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).setTitle(UITools.getLocaleTextResource(R.string.reminder))
                                    .setMessage(R.string.logout_while_other_device_bind)
                                    .create(); }
                    });
                    ModuleApiManager.getAuthApi().cancellation(CMBaseApplication.Instance);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * When isClearData is true, settings data is cleared on a separate thread while six model
     * tables are deleted on the calling thread: two through ActiveAndroid, four through DBFlow.
     * Either way, 2000 ms later the UI thread shows the toast, cancels the session and logs out of
     * the safe and VPN clients.
     */
    public static void dealUnbindDevice(boolean isClearData, final String toastStr) {
        if(isClearData) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // The thread prepares a Looper before clearData, without calling Looper.loop,
                    // so code that needs a Looper on the current thread can run there.
                    Looper.prepare();
                    ModuleApiManager.getSettingApi().clearData(CMBaseApplication.Instance);
                }
            }.start();
            new Delete().from(AppModel.class).execute();
            new Delete().from(MessageModel.class).execute();
            new com.raizlabs.android.dbflow.sql.language.Delete().from(DUserModel.class).execute();
            new com.raizlabs.android.dbflow.sql.language.Delete().from(DGroupModel.class).execute();
            new com.raizlabs.android.dbflow.sql.language.Delete().from(DOrganizationModel.class).execute();
            new com.raizlabs.android.dbflow.sql.language.Delete().from(DAccountModel.class).execute();
        }
        // The 2-second delay runs on the UI handler because Toast and the logout calls must be
        // made from the main thread.
        BaseApplication.uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CMBaseApplication.Instance, toastStr, Toast.LENGTH_LONG).show();
                ModuleApiManager.getAuthApi().cancellation(CMBaseApplication.Instance, ModuleApiManager.getSafeClientApi().isBackLoginActiviy());
                ModuleApiManager.getSafeClientApi().Logout(null);
                ModuleApiManager.getVpnClientApi().Logout(null);
            }
        }, 2000);
    }
    /**
     * Maps message type ids to content classes. Some ids share a class: 1 and 98 both map to
     * TextMessageContent, and 8 and 13 both map to EventMessageContent. -1 is registered too, for
     * UnkonwMessageContent.
     */
    protected static void registMessageContents() {
        MessageContentFactory.regist(-1, UnkonwMessageContent.class);
        MessageContentFactory.regist(1, TextMessageContent.class);
        MessageContentFactory.regist(98, TextMessageContent.class);
        MessageContentFactory.regist(2, ImageMessageContent.class);
        MessageContentFactory.regist(6, VoiceMessageContent.class);
        MessageContentFactory.regist(5, VideoMessageContent.class);
        MessageContentFactory.regist(3, FileMessageContent.class);
        MessageContentFactory.regist(25, FileOnlineMessageContent.class);
        MessageContentFactory.regist(7, LocationMessageContent.class);
        MessageContentFactory.regist(99, ComplexMessageContent.class);
        MessageContentFactory.regist(11, Common1MessageContent.class);
        MessageContentFactory.regist(96, MixMessageContent.class);
        MessageContentFactory.regist(10, ShareMessageContent.class);
        MessageContentFactory.regist(14, NewDiskShareMessageContent.class);
        MessageContentFactory.regist(8, EventMessageContent.class);
        MessageContentFactory.regist(13, EventMessageContent.class);
        MessageContentFactory.regist(16, ShakeMessageContent.class);
        MessageContentFactory.regist(19, CardMessageContent.class);
        MessageContentFactory.regist(18, RedPacketMessageContent.class);
        MessageContentFactory.regist(17, CamofMessageContent.class);
        MessageContentFactory.regist(15, VideoCallMessageContent.class);
        MessageContentFactory.regist(22, VoiceCallMessageContent.class);
        MessageContentFactory.regist(23, RemoteVideoMessageContent.class);
        MessageContentFactory.regist(24, CombineForwardMessageContent.class);
        MessageContentFactory.regist(12, BulletinMessageContent.class);
        MessageContentFactory.regist(66, CancelMessageContent.class);
        MessageContentFactory.regist(67, RevokeMessageContent.class);
    }

    /**
     * Maps collection type ids 1 to 11 and 101 to their content classes, one class per id.
     */
    protected static void registCollectionContents() {
        CollectionContentFactory.regist(1, TextCollectionContent.class);
        CollectionContentFactory.regist(2, VoiceCollectionContent.class);
        CollectionContentFactory.regist(3, ImageCollectionContent.class);
        CollectionContentFactory.regist(4, VideoCollectionContent.class);
        CollectionContentFactory.regist(5, HrefCollectionContent.class);
        CollectionContentFactory.regist(6, FileCollectionContent.class);
        CollectionContentFactory.regist(7, DiskCollectionContent.class);
        CollectionContentFactory.regist(8, BlogCollectionContent.class);
        CollectionContentFactory.regist(9, MixCollectionContent.class);
        CollectionContentFactory.regist(10, LocationCollectionContent.class);
        CollectionContentFactory.regist(11, CombineCollectionContent.class);
        CollectionContentFactory.regist(101, Common1CollectionContent.class);
    }

    /**
     * Undoes the registrations made in initDev and registInvokeActionParams; only the safe-client
     * unregistration is guarded, so an exception from the first two calls stops release.
     */
    public static void release(Application app) {
        destoryDev(app);
        unregistInvokeActionParams(app);
        try {
            SafeClientManager.getSafeClient().unregisterReceiver();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds every service in this package that declares the RUN_AT_INITIZLIZATION action in the
     * manifest and starts each by class name. Observable.just(1) only moves the work to a
     * computation thread. A failure to load or start one service is printed and the loop goes on
     * to the next.
     */
    public static void startServiceFromManifest(final Application app) {
        Observable.just(1)
                .subscribeOn(Schedulers.computation())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Integer o) {
                        try{
                            Intent intent = new Intent("com.quaviro.RUN_AT_INITIZLIZATION");
                            // setPackage limits the query to this app's own services, so services
                            // from other packages are never started here.
                            intent.setPackage(app.getPackageName());
                            List<ResolveInfo> resolveInfoList = app.getPackageManager().queryIntentServices(intent, PackageManager.GET_INTENT_FILTERS);
                            for(ResolveInfo resolveInfo : resolveInfoList) {
                                try {
                                    Class<?> cls = Class.forName(resolveInfo.serviceInfo.name);
                                    Intent serviceIntent = new Intent(app, cls);
                                    app.startService(serviceIntent);
                                }
                                catch(Throwable e){
                                    e.printStackTrace();
                                }
                            }
                        }
                        catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Returns at once if DBFlow already holds GlobalDatabaseHolder; otherwise it builds an
     * encrypted-database helper for database "global" at version 2 whose callbacks connect DBFlow
     * to the opened database.
     */
    public static void initGlobalDb(final Application app) {
        if(FlowManager.isInited(GlobalDatabaseHolder.class))
            return;

        new SQLiteOpenHelperCompat(app, SQLiteDatabaseCompat.DEFAULT_TYPE, "global", 2, SQLiteDatabaseCompat.DBPWD) {
            GlobalDatabaseHolder databaseHolder;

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
            }

            @Override
            public void onUpgrade(SQLiteDatabaseCompat db, int oldVersion, int newVersion) {
                checkInitDbFlow(db);
                databaseHolder.onUpgrade(oldVersion, newVersion);
                // The holder's upgrade runs before the superclass upgrade, so DBFlow sees the old
                // and new version numbers first.
                super.onUpgrade(db, oldVersion, newVersion);
            }

            // databaseHolder is per helper instance; the first of onCreate, onOpen or onUpgrade to
            // run builds the holder and initialises FlowManager, and any later callback reuses it.
            protected void checkInitDbFlow(SQLiteDatabaseCompat db){
                if(databaseHolder == null){
                    FlowManager.initContext(app);
                    FlowLog.setMinimumLoggingLevel(FlowLog.Level.D);
                    databaseHolder = new GlobalDatabaseHolder(db);
                    FlowManager.init(databaseHolder);
                }
            }
        };
    }

    /**
     * Configures the shared retry interceptor: requests marked for retry use the global OkHttp
     * client, wait at least 5*1000 = 5000 ms between retries and are stored in files under the
     * app's files directory in "retryInterceptor_global".
     */
    public static void initRetryRequestInterceptor(Application app) {
        RetryRequestInterceptor.getInstance().init(BaseApplication.Instance, new RetryRequestInterceptor.RetryConfig() {
            @Override
            protected OkHttpClient okHttpClient() {
                return CMOkHttpClientFactory.getGlobalOkHttpClient();
            }

            @Override
            public long minRetryDuration() {
                return 5 * 1000;
            }

            @Override
            protected Storage storage(Context context) {
                return new FileStorage(new File(context.getFilesDir(), "retryInterceptor_global").getAbsolutePath(), 0);
            }

            @Override
            public long life() {
                return -1L;
            }

            @Override
            public int maxRetryTimes() {
                return -1;
            }

            @Override
            public boolean isRetryRequest(Request request) {
                // Only a request whose okhttpAutoRetry header is exactly "1" is retried; with no
                // header, request.header returns null and the comparison is false, and a value
                // such as "true" is not retried either.
                if("1".equals(request.header("okhttpAutoRetry")))
                    return true;
                return false;
            }
        });

    }

    /**
     * Passes the "actionParams" extra to the discovery API on a computation thread, so the
     * receiver returns at once; errors are printed and then dropped by EmptyThrowableAction.
     */
    static BroadcastReceiver invokeActionParamsBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            Observable.create(new ObservableOnSubscribe<Void>() {
                @Override
                public void subscribe(ObservableEmitter<Void> e) throws Exception {
                    try {
                        String actionParams = intent.getStringExtra("actionParams");
                        ModuleApiManager.getDiscoveryApi().invoke(BaseApplication.Instance, actionParams, null);
                        e.onComplete();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        e.onError(ex);
                    }
                }
            }).subscribeOn(Schedulers.computation()).subscribe(new EmptyNextAction(), new EmptyThrowableAction());
        }
    };

    /**
     * The action receiver is registered as not exported, so from API level 33 only the app itself
     * can send it actions.
     */
    protected static void registInvokeActionParams(Application app) {
        registerNotExported(app, invokeActionParamsBroadcastReceiver, new IntentFilter(CommonStatic.ACTION_INVOKE_ACTION_PARAMS));
    }

    /**
     * Must follow registInvokeActionParams; release calls it unguarded, and unregistering a
     * receiver that was never registered throws.
     */
    protected static void unregistInvokeActionParams(Application app) {
        app.unregisterReceiver(invokeActionParamsBroadcastReceiver);
    }


    /**
     * The signature is fetched again on every call, by waiting for the first result of
     * tenantVideoSignature and reading its "sign" string. If the data has no "sign" field, Gson's
     * get returns null and the call throws, and the error goes to whoever called signature().
     */
    protected static void initTxugcUploader() {
        TXUGCUploader.uploaderSignature = new TXUGCUploader.IUploaderSignature() {
            @Override
            public String signature() throws Throwable {
                JsonObject jsonObject = RxHelper.getNextFirstResult(ConfigService.Instance.tenantVideoSignature()).getData();
                String signString = jsonObject.get("sign").getAsString();
                return signString;
            }
        };
    }
}
