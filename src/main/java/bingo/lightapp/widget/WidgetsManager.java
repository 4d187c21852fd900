/*
 * Resolves the packages a widget depends on against the local app records and installs those that
 * are missing or outdated. A package needs installing when there is no local record, when the
 * version checker reports a newer version, or when the app is not present on the device.
 * checkPackagesNewVersion only answers whether any package needs it, while checkForUpdate also
 * installs the packages, saves their models and streams progress to an observer.
 */
package bingo.lightapp.widget;

import android.content.Context;

import bingo.lightapp.installer.InstallProgress;
import bingo.link.appcontainer.AppContainerApi;

import com.quaviro.sled.app.AppVersionChecker;
import com.quaviro.sled.download.DownloadListener;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.module.ModuleApiManager;

import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 轻应用接口对应的Widgets
 */
public class WidgetsManager {
    private static WidgetsManager instance;

    public static WidgetsManager getInstance(){
        if(instance == null){
            instance = new WidgetsManager();
        }
        return instance;
    }

    /**
     * 获取依赖包对应的本地应用
     * @param packageInfos
     * @return
     */
    public List<AppModel> getApps(List<WidgetPackageInfo> packageInfos){
        List<AppModel> result = new ArrayList<>();
        for(WidgetPackageInfo pkgInfo : packageInfos){
            // A package with no local record adds a null, so the result lines up index for index
            // with packageInfos.
            AppModel appModel = AppModel.getByCode(pkgInfo.getAppCode(), pkgInfo.geteCode());
            result.add(appModel);
        }
        return result;

    }

    /**
     * 判断依赖包是否需要更新
     * @param context
     * @param packageInfos
     * @return
     */
    public boolean checkPackagesNewVersion(Context context, List<WidgetPackageInfo> packageInfos){
        for(WidgetPackageInfo pkgInfo : packageInfos){
            AppModel dbModel = AppModel.getByCode(pkgInfo.getAppCode(), pkgInfo.geteCode());
            boolean installFlag = true;
            if(dbModel != null){
                installFlag = (AppVersionChecker.getInstance().checkHasNews(dbModel)
                        || !ModuleApiManager.getAppApi().isExistsApp(context, dbModel));
            }

            if(installFlag){
               // Returns at the first package that needs installing and checks none after it; an
               // empty list gives false.
               return true;
            }
        }

        return false;

    }

    /**
     * 检查依赖包更新
     * @param context
     * @param packageInfos
     * @param installProgressObserver
     * @return
     */
    public List<AppModel> checkForUpdate(Context context, List<WidgetPackageInfo> packageInfos
            , Observer<InstallProgress<AppModel>> installProgressObserver) throws Throwable {
        List<AppModel> result = new ArrayList<>();
        // pending starts at 1 as a guard held by the loop itself, so installs that finish before
        // the loop ends cannot bring it to zero early. With two installs it goes 1→2→3, each
        // success takes one off, and releasing the guard after the loop brings it to 0; whichever
        // decrement reaches 0 completes the observer.
        final AtomicInteger pending = new AtomicInteger(1);
        // Set by the first terminal event; after that, progress updates and further terminal calls
        // are suppressed.
        final AtomicBoolean terminated = new AtomicBoolean(false);
        boolean installStarted = false;
        for(WidgetPackageInfo pkgInfo : packageInfos){
            AppModel dbModel = AppModel.getByCode(pkgInfo.getAppCode(), pkgInfo.geteCode());

            boolean installFlag = true;
            if(dbModel != null){
                installFlag = (AppVersionChecker.getInstance().checkHasNews(dbModel)
                        || !ModuleApiManager.getAppApi().isExistsApp(context, dbModel));
            }

            if(installFlag){
                AppModel appModel = ModuleApiManager.getAppApi().getRemoteAppModel(context, pkgInfo.getAppCode(), pkgInfo.geteCode());
                // A package already present in the install container starts no download, but it is
                // still saved and returned below.
                if(!AppContainerApi.isExistsApp(context, appModel, null)) {
                    installStarted = true;
                    pending.incrementAndGet();
                    AppContainerApi.install(context, appModel, new DownloadListener() {
                        @Override
                        public void downloadUpdate(int progress) {
                            if(!terminated.get()) {
                                installProgressObserver.onNext(new InstallProgress<AppModel>().setModel(appModel)
                                        .setProgress(progress).setTotal(100)
                                        .setStep(InstallProgress.Step.onDownload));
                            }
                            super.downloadUpdate(progress);
                        }

                        @Override
                        public void downloadFail() {
                            super.downloadFail();
                            // onError and onComplete end the observer, so only the first
                            // terminal event is delivered and later events are dropped.
                            if(terminated.compareAndSet(false, true)) {
                                installProgressObserver.onError(new Exception("安装失败"));
                            }
                        }

                        @Override
                        public void downloadSuccess() {
                            super.downloadSuccess();
                            if(pending.decrementAndGet() == 0 && terminated.compareAndSet(false, true)) {
                                installProgressObserver.onComplete();
                            }
                        }
                    });
                }
                appModel.save();

                // The result holds only the packages that needed installing, each with the remote
                // model fetched for it.
                result.add(appModel);
            }
        }

        // If no install was started, the observer gets no onComplete at all, and callers see only
        // the returned list.
        if(pending.decrementAndGet() == 0 && installStarted && terminated.compareAndSet(false, true)) {
            installProgressObserver.onComplete();
        }

        return result;

    }

    public static class WidgetPackageInfo{
        protected String appCode;
        protected String eCode;

        public String getAppCode() {
            return appCode;
        }

        public void setAppCode(String appCode) {
            this.appCode = appCode;
        }

        public String geteCode() {
            return eCode;
        }

        public void seteCode(String eCode) {
            this.eCode = eCode;
        }
    }
}
