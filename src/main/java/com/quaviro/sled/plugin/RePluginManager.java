/*
 * Installs plugins through RePlugin at start-up and records when that has been done.
 * installOnPreStartAppAsync clears isInited, runs installOnPreStartApp on a computation thread,
 * then sends the RE_PLUGIN_MANAGER_IS_INITED local broadcast. installOnPreStartApp holds
 * installLock, so overlapping requests install one after another. Plugins bundled in the APK
 * assets are staged on the sdcard and installed only when newer than the installed copy, while
 * files in the sdcard plugins directory are installed on every run. Success sets isInited and
 * saves the per-version flag that PermissionsUtil reads.
 */
package com.quaviro.sled.plugin;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.io.InputStreamUtil;
import com.quaviro.sled.rx.EmptyNextAction;
import com.quaviro.sled.rx.EmptyThrowableAction;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.SharedPrefManager;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.locks.ReentrantLock;

public class RePluginManager {
    private static final String TAG = "RePluginManager";

    /**
     * True only after a full installOnPreStartApp pass finishes without an escaping exception, and
     * reset to false at the start of every async request.
     */
    public static boolean isInited = false;
    protected static File getSdcardPluginsDir(){
        // Paths are built by plain string concatenation, so AppGlobal.sdcardDir must end with a
        // separator; FileUtil.checkDirFile runs on every access before the directory is used.
        File dir = new File(AppGlobal.sdcardDir + "replugins");
        FileUtil.checkDirFile(dir);
        return dir;
    }

    protected static File getSdcardPluginsAssetsDir(){
        File dir = new File(AppGlobal.sdcardDir + "replugins_assets");
        FileUtil.checkDirFile(dir);
        return dir;
    }

    public static final String RE_PLUGIN_MANAGER_IS_INITED = AppGlobal.packageName + ".action.RE_PLUGIN_MANAGER_IS_INITED";

    public static void installOnPreStartAppAsync(final Application app) {
        // Cleared before scheduling, so readers see false while this install is in flight.
        RePluginManager.isInited = false;
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> subscriber) throws Exception {
                LogPrint.debug(TAG, "installOnPreStartAppAsync onStart");
                installOnPreStartApp(app);
                try {
                    // The broadcast follows a fixed half-second pause after the install returns.
                    Thread.sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent even when installOnPreStartApp caught an exception, so receivers should
                // read isInited instead of treating the broadcast as success.
                BaseApplication.Instance.sendLocalBroadcast(new Intent(RE_PLUGIN_MANAGER_IS_INITED));
                LogPrint.debug(TAG, "installOnPreStartAppAsync onCompleted");
                subscriber.onComplete();
            }
        }).subscribeOn(Schedulers.computation())
                .subscribe(new EmptyNextAction(), new EmptyThrowableAction());
    }

    /**
     * Held for the whole install, so two async requests, for example one from each PermissionsUtil
     * entry point, never copy or install at the same time.
     */
    protected static ReentrantLock installLock = new ReentrantLock();
    protected static void installOnPreStartApp(Application app) {
        installLock.lock();
        try{
            // Copy bundled plugins from assets to the sdcard, then install them if newer
            String repluginsDir = "replugins";
            AssetManager assets = app.getResources().getAssets();
            String[] fileNames = assets.list(repluginsDir);
            // Any older staged copy is deleted before the asset is written, so the staging
            // directory holds the current APK's bundled plugins.
            for (String fileName : fileNames) {
                String savePath = getSdcardPluginsAssetsDir().getAbsolutePath() + "/" + fileName;
                File saveFile = new File(savePath);
                if (saveFile.exists())
                    saveFile.delete();
                InputStream is = assets.open(repluginsDir + "/" + fileName);
                InputStreamUtil.saveToFile(is, savePath);
            }
            File[] pluginAssetsFiles = getSdcardPluginsAssetsDir().listFiles();
            if (pluginAssetsFiles != null) {
                for (File pluginFile : pluginAssetsFiles) {
                    try {
                        LogPrint.debug(TAG, "installOnPreStartAppAsync pluginFile：" + pluginFile.getName());
                        PackageInfo packageInfo = app.getPackageManager().getPackageArchiveInfo(pluginFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                        PluginInfo installedPluginInfo = RePlugin.getPluginInfo(packageInfo.packageName);
                        LogPrint.debug(TAG, "packageInfo.versionCode：" + packageInfo.versionCode);
                        // Example: a bundled versionCode of 5 against installed version 4
                        // installs, while 5 against 5 skips. A null PackageInfo for an unparseable
                        // archive throws here and is caught per file.
                        if (installedPluginInfo == null || packageInfo.versionCode > installedPluginInfo.getVersion()) {
                            LogPrint.debug(TAG, "RePlugin.install");
                            PluginInfo info = RePlugin.install(pluginFile.getAbsolutePath());
                            if (info == null) {
                                LogPrint.debug(TAG, "installOnPreStartApp plugin install fail! -> " + pluginFile.getAbsolutePath());
                            }
                        }
                        // A staged file is removed whether or not it was installed, but only when
                        // nothing above threw for that file.
                        pluginFile.delete();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
            File[] pluginFiles = getSdcardPluginsDir().listFiles();
            if (pluginFiles != null) {
                // These files get no version check and are not deleted, so they are installed
                // again on every pass.
                for (File pluginFile : pluginFiles) {
                    LogPrint.debug(TAG, "RePlugin.install");
                    PluginInfo info = RePlugin.install(pluginFile.getAbsolutePath());
                    if (info == null) {
                        LogPrint.debug(TAG, "installOnPreStartApp plugin install fail! -> " + pluginFile.getAbsolutePath());
                    }
                }
            }
            // Reached only if nothing outside the per-file catch threw; any other failure leaves
            // isInited false and the flag unsaved.
            RePluginManager.isInited = true;
            SharedPrefManager.getInstance(app).saveRePluginIsInited(app, AppGlobal.versionName);
        }catch (Throwable e){
            e.printStackTrace();
        }finally {
            installLock.unlock();
        }
    }
}
