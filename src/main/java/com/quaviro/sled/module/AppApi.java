/*
 * Implements the app module's IAppApi on top of AppUtil, DownloadManager, AppVersionChecker and
 * AppMarketService. Launch methods pack their arguments into a StartAppParamsContext and hand it
 * to AppUtil.startApp, while screen methods open a fragment inside NormalFragmentActivity. Lookups
 * by code try the local AppModel store first and ask the server only when nothing is found. The
 * download methods cast the context to CMBaseActivity. preInstallApps runs only for the LINK
 * service API type: it fetches the pre-install list and installs and saves each app that is not
 * already present.
 */
package com.quaviro.sled.module;

import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.app.AppUtil;
import com.quaviro.sled.app.AppVersionChecker;
import com.quaviro.sled.app.DownloadManager;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.fragment.AppDesktopFragment;
import com.quaviro.sled.fragment.AppDetailFragment;
import com.quaviro.sled.fragment.AppMarketFragment;
import com.quaviro.sled.fragment.ClearAppFragment;
import com.quaviro.sled.http.AppMarketService;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.module.empty.EmptyApi;
import com.quaviro.sled.util.Method;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;

public class AppApi  extends EmptyApi implements IAppApi {
    @Override
    public String getModuleName() {
        return "App";
    }

    @Override
    public boolean isEnable() {
        // Reports the module as available unconditionally.
        return true;
    }

    @Override
    public void startDesktopActivity(Context context) {
        Intent intent = NormalFragmentActivity.makeIntent(context, AppDesktopFragment.class);
        context.startActivity(intent);
    }

    @Override
    public void startApp(Context context, AppModel appModel) {
        // The launch context here carries only the model; the overload below adds a parameter map.
        IAppApi.StartAppParamsContext paramContext = new IAppApi.StartAppParamsContext().setAppModel(appModel);
        AppUtil.startApp(context, paramContext);
    }

    @Override
    public void startApp(Context context, AppModel appModel, HashMap<String, String> param) {
        IAppApi.StartAppParamsContext paramContext = new IAppApi.StartAppParamsContext().
                setAppModel(appModel).
                setParam(param);

        AppUtil.startApp(context, paramContext);
    }

    @Override
    public boolean isExistsApp(Context context, String appCode) {
        // Checks only apps stored locally: an unknown code returns false without a server lookup.
        AppModel appModel = AppModel.getByCode(appCode);

        if(appModel != null){
            // Passes null as the url, as the two-argument overload below does.
            return AppUtil.isExistsApp(context, appModel, null);
        }
        return false;
    }

    @Override
    public boolean isExistsApp(Context context, AppModel appModel) {
        return AppUtil.isExistsApp(context, appModel, null);
    }

    @Override
    public boolean isExistsApp(Context context, AppModel appModel, String appUrl) {
        return AppUtil.isExistsApp(context, appModel, appUrl);
    }

    @Override
    public void downloadApp(Context context, AppModel appModel) {
        // The context must be a CMBaseActivity, or the cast throws ClassCastException; this
        // overload passes no listener.
        downloadApp((CMBaseActivity)context, appModel, null);
    }

    @Override
    public void downloadApp(Context context, AppModel appModel, IAppApi.DownloadListener downloadListener) {
        DownloadManager.downloadApp((CMBaseActivity)context, appModel, downloadListener);
    }

    @Override
    public void gotoAppDetail(Context context, String code) {
        Intent intent = NormalFragmentActivity.makeIntent(context, AppDetailFragment.class);
        // The detail screen receives either an app code under the key appCode or the whole model
        // under the key model, depending on the overload.
        intent.putExtra("appCode", code);
        context.startActivity(intent);
    }

    @Override
    public void gotoAppDetail(Context context, AppModel model) {
        Intent intent = NormalFragmentActivity.makeIntent(context, AppDetailFragment.class);
        // Putting the model in an Intent extra relies on AppModel being Serializable or
        // Parcelable.
        intent.putExtra("model", model);
        context.startActivity(intent);
    }

    @Override
    public AppModel getAppModel(Context context, String appCode) throws Throwable{
        AppModel appModel = AppModel.getByCode(appCode);

        // Only a code missing from local storage triggers a server fetch, which passes null as the
        // eCode, unlike getRemoteAppModel below.
        if(appModel == null){
            appModel = AppUtil.getRemoteAppModel(null, appCode);
        }

        return appModel;
    }

    @Override
    public AppModel getRemoteAppModel(Context context, String appCode, String eCode) throws Throwable{
       // Always queries the server, even when a local copy exists; AppUtil takes eCode before
       // appCode.
       AppModel appmodel = AppUtil.getRemoteAppModel(eCode,appCode);

       return appmodel;
    }

    @Override
    public void startBingoTouchApp(Context context, String eCode, String appCode, String appUrl, HashMap<String, String> param){
        // Builds the launch context from codes and a url rather than from a stored AppModel.
        IAppApi.StartAppParamsContext paramContext = new IAppApi.StartAppParamsContext().
                seteCode(eCode).setAppCode(appCode).setAppUrl(appUrl).setParam(param);
        AppUtil.startApp(context, paramContext);
    }

    @Override
    public void startApp(Context context , IAppApi.StartAppParamsContext paramContext){
        AppUtil.startApp(context, paramContext);
    }

    @Override
    public void startAppMarketActivity(Context context) {
        Intent intent = NormalFragmentActivity.makeIntent(context, AppMarketFragment.class);
        context.startActivity(intent);
    }

    @Override
    public String getNewAppNum(){
        // Returns a single dot as a badge marker when any new app is counted and an empty string
        // otherwise, so the count is not exposed; for example, 3 new apps gives ".".
        int num = AppVersionChecker.getInstance().getNewAppNum();
        if(num > 0){
            return ".";
        }
        return "";
    }

    @Override
    public void installApp(Context context, AppModel appModel) {
        AppUtil.install(context, appModel, null);
    }

    @Override
    public void preInstallApps(final Context context){
        // Pre-install depends on the service API type in ATCompileUtil; any type but LINK returns
        // before a request is made.
        if(ATCompileUtil.ATApp.APP_SERVICE_API_TYPE != ATCompileUtil.AppServiceApiType.LINK){
            return ;
        }

        // No scheduler is set here, so the work runs wherever the service observable emits;
        // onError does nothing, so a failed request installs nothing.
        AppMarketService.Instance.getPreInstallApps().subscribe(new Observer<DataResult2<List<AppModel>>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(DataResult2<List<AppModel>> listDataResult) {
                for(AppModel appModel : listDataResult.getData()){
                    // Apps already present are skipped, so calling this again does not reinstall
                    // them.
                    if(isExistsApp(context, appModel)){
                        continue;
                    }

                    // The download url is rewritten through HttpRequestClient for the current
                    // scheme before installing, and the saved model keeps that rewritten url.
                    appModel.setDownloadUrl(HttpRequestClient.getDownloadUrlByScheme(appModel.getDownloadUrl()));

                    installApp(context, appModel);
                    appModel.save();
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

    @Override
    public void gotoClearApp(Context context){
        Intent intent = NormalFragmentActivity.makeIntent(context, ClearAppFragment.class);
        context.startActivity(intent);
    }

    @Override
    public Observable<DataResult2<List<AppModel>>> getApps(List<String> eCodeList , List<String> appCodeList) {
        return AppMarketService.getApps(eCodeList,appCodeList);
    }

    @Override
    public void checkAppVersion(AppModel appModel, final DownloadListener downloadListener, final Method.Action onInstalledAction, final Method.Action onCancelInstallAction) {
        // Uses whichever activity is current, cast to CMBaseActivity, since no context is passed
        // in.
        CMBaseActivity activity = (CMBaseActivity) CMBaseActivity.currentActivity;

        // Adapts the separate callbacks into one DownloadAndInstallListener: install outcomes go
        // to the two actions and progress goes to downloadListener, each skipped when null.
        DownloadManager.downloadApp(activity, appModel, new DownloadManager.DownloadAndInstallListener() {
            @Override
            public void onInstalled() {
                if (onInstalledAction != null) {
                    onInstalledAction.invoke();
                }
            }

            @Override
            public void onCancelInstall() {
                if (onCancelInstallAction != null) {
                    onCancelInstallAction.invoke();
                }
            }

            @Override
            public void downloadStart() {
                if (downloadListener != null) {
                    downloadListener.downloadStart();
                }
            }

            @Override
            public void downloadUpdate(int downloadSize) {
                if (downloadListener != null) {
                    downloadListener.downloadUpdate(downloadSize);
                }
            }

            @Override
            public void downloadComplete(boolean isSuccess, boolean isCancelDownload, String errorMsg) {
                if (downloadListener != null) {
                    downloadListener.downloadComplete(isSuccess, isCancelDownload, errorMsg);
                }
            }
        });
    }

    @Override
    public void initLinkNativeParams(Context context, Intent intent) {

        AppUtil.initLinkNativeParams(context, intent);

    }
}
