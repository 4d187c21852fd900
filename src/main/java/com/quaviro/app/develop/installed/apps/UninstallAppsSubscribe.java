/*
 * Uninstalls the given apps one at a time when subscribed, emitting a progress message naming each
 * app before its uninstall. A failed uninstall does not stop the loop; it adds a line to failMsgs
 * instead.
 */
package com.quaviro.app.develop.installed.apps;

import com.quaviro.app.IAppModel;
import com.quaviro.app.installer.AppInstaller;
import com.quaviro.sled.util.ArrayUtil;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

class UninstallAppsSubscribe implements ObservableOnSubscribe<String> {
    final DevelopInstalledAppsActivity activity;
    final List selected;

    UninstallAppsSubscribe(DevelopInstalledAppsActivity activity, List selected){
        this.activity = activity;
        this.selected = selected;
    }

    @Override
    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
        List failMsgs = new ArrayList();
        for (Object selectedObj : selected) {
            IAppModel app = (IAppModel) selectedObj;
            emitter.onNext("正在删除应用:" + app.getName());
            boolean isSuccess = AppInstaller.getInstance().uninstall(activity, app);
            if (!isSuccess) {
                failMsgs.add(String.format("删除失败，应用:%s", app.getName()));
            }
        }
        if (!failMsgs.isEmpty()) {
            // With two of five apps failing, the message is their two lines joined by a newline.
            // Throwing here reaches the subscriber as onError, so onComplete is reached only when
            // none failed.
            throw new Exception(ArrayUtil.join(failMsgs, "\n"));
        }
        emitter.onComplete();
    }
}
