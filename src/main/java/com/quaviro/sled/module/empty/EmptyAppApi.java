/*
 * Stands in for the App module when it is absent, so no IAppApi call launches, downloads, installs
 * or looks up an app. Each method either reports the missing module through doNothing or returns
 * without a toast. Queries answer false or null, and getNewAppNum answers an empty string, so
 * callers never receive an app model or an app list from here.
 */
package com.quaviro.sled.module.empty;

import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.module.IAppApi;
import com.quaviro.sled.util.Method;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

public class EmptyAppApi extends EmptyApi implements IAppApi {

    @Override
    public String getModuleName() {
        return "App";
    }

    @Override
    public void startDesktopActivity(Context context) {
        doNothing();
    }

    /**
     * This code-based check and the three-argument one return false with no toast; only the
     * AppModel overload below calls doNothing.
     */
    @Override
    public boolean isExistsApp(Context context, String appCode) {
        return false;
    }

    @Override
    public boolean isExistsApp(Context context, AppModel appModel) {
        doNothing();
        return false;
    }
    @Override
    public boolean isExistsApp(Context context, AppModel appModel, String arg) {
        return false;
    }

    @Override
    public void startApp(Context context, AppModel appModel) {
        doNothing();
    }

    @Override
    public void startApp(Context context, AppModel appModel, HashMap<String, String> callbackArgs) {
        doNothing();
    }

    @Override
    public void downloadApp(Context context, AppModel appModel) {
        doNothing();
    }

    @Override
    public void downloadApp(Context context, AppModel appInfo, DownloadListener downloadListener) {
        doNothing();
    }

    @Override
    public void gotoAppDetail(Context context, AppModel appCode) {
        doNothing();
    }

    @Override
    public void gotoAppDetail(Context context, String appCode) {
        doNothing();
    }

    @Override
    public AppModel getAppModel(Context context, String appCode) throws Throwable {
        doNothing();
        return null;
    }

    /**
     * Unlike getAppModel above, the remote lookup skips doNothing, but both return null and never
     * throw the declared Throwable.
     */
    @Override
    public AppModel getRemoteAppModel(Context context, String appCode, String eCode) throws Throwable {
        return null;
    }

    @Override
    public void startBingoTouchApp(Context context, String ecode, String appCode, String appUrl, HashMap<String, String> callbackArgs) {
        doNothing();
    }

    /**
     * Left empty with no toast; the intent is neither read nor changed.
     */
    @Override
    public void initLinkNativeParams(Context context, Intent intent) {

    }

    @Override
    public void startApp(Context context, StartAppParamsContext param) {
        doNothing();
    }

    @Override
    public void startAppMarketActivity(Context context) {
        doNothing();
    }

    @Override
    public void preInstallApps(Context context) {
        doNothing();
    }

    @Override
    public void gotoClearApp(Context context) {
        doNothing();
    }

    /**
     * Returns null rather than an Observable, so calling any operator or subscribe on the result
     * throws NullPointerException.
     */
    @Override
    public Observable<DataResult2<List<AppModel>>> getApps(final List<String> eCodes, final List<String> appCodes) {
        doNothing();
        return null;
    }

    @Override
    public void checkAppVersion(AppModel appModel, DownloadListener downloadListener, Method.Action onInstalledAction, Method.Action onCancelInstallAction) {
        doNothing();
    }

    @Override
    public String getNewAppNum() {

        doNothing();
        return "";
    }

    @Override
    public void installApp(Context context, AppModel appModel) {
        doNothing();
    }
}
