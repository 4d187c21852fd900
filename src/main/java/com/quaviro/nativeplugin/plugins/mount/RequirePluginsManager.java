/*
 * Makes sure a plugin record exists and is installed, blocking the calling thread until that holds
 * or an error arrives. The record is looked up locally by code and version, then fetched from the
 * remote data service. If it is not installed, the user confirms a download in a dialog on the
 * main thread. The install then runs with a progress dialog, and its completion or failure wakes
 * the waiting thread through a shared monitor. The caller must be off the main thread, because the
 * wait would otherwise block the thread that shows the dialog and delivers the install callbacks.
 */
package com.quaviro.nativeplugin.plugins.mount;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quaviro.app.AppDataServiceApi;
import com.quaviro.db.PluginModel;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.nativeplugin.plugins.mount.installer.PluginInstaller;
import com.quaviro.utils.MainThreadUtil;
import com.quaviro.sled.util.OObject;

import dmax.dialog.SpotsDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class RequirePluginsManager {

    private static RequirePluginsManager instance;

    /**
     * The shared instance is created lazily on the first call.
     */
    public static RequirePluginsManager getInstance() {
        if (instance == null) {
            instance = new RequirePluginsManager();
        }
        return instance;
    }

    public PluginModel requirePlugin(INativePluginChannel nativePluginChannel, String pluginCode, String versionCode) throws Throwable {

        PluginModel pluginModel = PluginModel.getByCode(pluginCode, versionCode);

        // The remote service is queried only when no local record matches both code and version.
        if (pluginModel == null) {

            //从远端拉取插件信息
            pluginModel = AppDataServiceApi.getInstance().getPluginInfo(pluginCode, versionCode);
        }

        if (pluginModel == null) {
            throw new Exception(String.format("not found plugin(%s) from server", pluginCode));
        }


        // An installed plugin returns at once, with no dialog and no wait.
        if (PluginInstaller.getInstance().isAvailable(nativePluginChannel.getContext(), pluginModel, null)) {
            return pluginModel;
        }

        // Holds any failure from the download path and also serves as the monitor for wait and
        // notify; a null value after waking means success.
        OObject<Throwable> errorObj = new OObject<>();

        //弹框确认下载
        PluginModel finalPluginModel = pluginModel;
        MainThreadUtil.runOnMainThread(() -> {
            // The dialog cannot be cancelled and has only a confirm button, so the caller keeps
            // waiting until the user confirms.
            MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(nativePluginChannel.getContext())
                    .cancelable(false)
                    .title("提示")
                    .content("需要下载插件:" + finalPluginModel.getName())
                    .positiveText("确定")
                    .onPositive((dialog, which) -> {

                        //下载并安装
                        try {
                            // Install failures arrive later through the error callback, while
                            // exceptions thrown while starting the download are caught below; both
                            // record the error and wake the waiter.
                            download(nativePluginChannel.getActivity(), finalPluginModel,
                                    (e1) -> {
                                        errorObj.set(e1);

                                        synchronized (errorObj) {//唤醒等待线程
                                            errorObj.notifyAll();
                                        }
                                    },
                                    () -> {
                                        synchronized (errorObj) {//唤醒等待线程
                                            errorObj.notifyAll();
                                        }
                                    });
                        } catch (Throwable e) {

                            errorObj.set(e);

                            synchronized (errorObj) {//唤醒等待线程
                                errorObj.notifyAll();
                            }
                        }
                    })
                    .dismissListener(dialog -> {
                    });

            MaterialDialog materialDialog = dialogBuilder.build();

            materialDialog.show();
        });


        // wait releases the monitor, which lets the callbacks' synchronized blocks take it and
        // call notifyAll.
        synchronized (errorObj) {
            //让当前线程等待
            errorObj.wait();

            // The error is rethrown on the calling thread, so the failure reaches the caller of
            // requirePlugin.
            if (errorObj.get() != null) {
                throw errorObj.get();
            }

        }

        return pluginModel;

    }

    /**
     * Runs the installer's observable on an io thread and handles its events on the main thread
     * behind a dialog that cannot be cancelled. Each progress event replaces the dialog message;
     * onError or onComplete is invoked exactly once.
     */
    protected void download(Activity activity, PluginModel pluginModel, Consumer<? super Throwable> onError, Action onComplete) throws Throwable {
        SpotsDialog dialog = (SpotsDialog) new SpotsDialog.Builder().setContext(activity).setCancelable(false).build();
        dialog.show();

        PluginInstaller.getInstance()
                .install(activity, pluginModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((progress) -> {

                    dialog.setMessage(progress.getMessage());

                }, (e) -> {

                    dialog.setMessage("插件安装失败");

                    dialog.dismiss();

                    onError.accept(e);
                }, () -> {

                    // The record is saved before the check, so the local getByCode lookup finds it
                    // on the next requirePlugin.
                    pluginModel.save();
                    // A completed install still counts as failed if the plugin is not available
                    // afterwards; then onError runs and onComplete does not.
                    if (!PluginInstaller.getInstance().isAvailable(activity, pluginModel, null)) {

                        dialog.setMessage("插件安装失败");

                        onError.accept(new Exception("插件安装失败"));

                        dialog.dismiss();

                        return;
                    }

                    onComplete.run();

                    dialog.dismiss();;
                });
    }
}
