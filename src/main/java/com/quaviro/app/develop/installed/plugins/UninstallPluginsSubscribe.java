package com.quaviro.app.develop.installed.plugins;

import com.quaviro.db.PluginModel;
import com.quaviro.nativeplugin.plugins.mount.installer.PluginInstaller;
import com.quaviro.sled.util.ArrayUtil;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Removes the given plugins one by one when subscribed, announcing each by name before calling the
 * plugin installer. Unsuccessful removals are collected rather than ending the loop, so every
 * selected plugin is attempted.
 */
class UninstallPluginsSubscribe implements ObservableOnSubscribe<String> {
    final DevelopInstalledPluginsActivity activity;
    final List selected;

    UninstallPluginsSubscribe(DevelopInstalledPluginsActivity activity, List selected){
        this.activity = activity;
        this.selected = selected;
    }

    @Override
    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
        List failMsgs = new ArrayList();
        for (Object selectedObj : selected) {
            PluginModel app = (PluginModel) selectedObj;
            emitter.onNext(String.format("正在删除应用:%s", app.getName()));
            boolean isSuccess = PluginInstaller.getInstance().uninstall(activity, app);
            if (!isSuccess) {
                failMsgs.add(String.format("删除失败，应用:%s", app.getName()));
            }
        }
        if (!failMsgs.isEmpty()) {
            // After the loop, any failures become one exception whose message joins them with
            // newlines, which the subscriber receives as onError. With no failures, the stream
            // completes instead.
            throw new Exception(ArrayUtil.join(failMsgs, "\n"));
        }
        emitter.onComplete();
    }
}
