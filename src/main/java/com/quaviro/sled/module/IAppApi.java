/*
 * Declares the app-management contract: fetching app lists, checking versions, downloading,
 * installing and launching apps, opening market, desktop and detail screens, and answering whether
 * an app is present. The int constants tag an app's kind. One startApp overload takes a
 * StartAppParamsContext, a holder whose setters return this so launch options can be chained
 * before a single call. Downloads report through the nested DownloadListener, which receives a
 * start call, position updates and a completion call.
 */
package com.quaviro.sled.module;

import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.util.Method;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

public interface IAppApi {
    /**
     * App-kind codes; the numbering skips 4 and 5, so new kinds must not assume consecutive
     * values.
     */
    int NATIVE_APP = 1;
    int BINGO_TOUCH  = 2;
    int WEB = 3;
    int WEEX = 6;
    int NATIVE_APP_PLUGIN = 7;

    /**
     * Asynchronous lookup returning its results wrapped in DataResult2 through an RxJava
     * Observable, unlike the throwing lookups further down.
     */
    Observable<DataResult2<List<AppModel>>> getApps(List<String> appCodeList, List<String> eCodeList);

    /**
     * The outcome comes back through callbacks rather than a return value: the listener for
     * download progress and the two actions for success or failure.
     */
    void checkAppVersion(AppModel appModel, IAppApi.DownloadListener listener, Method.Action successAction, Method.Action failAction);
    void downloadApp(Context context, AppModel appModel);
    void downloadApp(Context context, AppModel appModel, IAppApi.DownloadListener listener);
    void installApp(Context context, AppModel appModel);
    void startApp(Context context, AppModel appModel);
    /**
     * The final modifiers on an interface method's parameters have no effect on callers or
     * implementers.
     */
    void startApp(final Context context, final AppModel appModel, final HashMap<String, String> param);
    void startApp(Context context, StartAppParamsContext paramsContext);
    void gotoAppDetail(Context context, String appCode);
    void gotoClearApp(Context context);

    void startAppMarketActivity(Context context);
    void startDesktopActivity(Context context);

    void gotoAppDetail(Context context, AppModel appModel);

    String getNewAppNum();
    boolean isExistsApp(Context context, AppModel appModel);
    boolean isExistsApp(Context context, AppModel appModel, String eCode);
    boolean isExistsApp(Context context, String appCode);
    /**
     * Both model lookups are declared to throw Throwable, so callers need a broad catch;
     * getRemoteAppModel also takes an eCode.
     */
    AppModel getAppModel(Context context, String appCode) throws Throwable;
    AppModel getRemoteAppModel(Context context, String eCode, String appCode) throws Throwable;
    void startBingoTouchApp(Context context, String appCodeStr, String url, String itaTaskAffinity, HashMap<String, String> param);
    void initLinkNativeParams(Context context, Intent intent);
    void preInstallApps(Context context);

    /**
     * Download callbacks: downloadUpdate carries an int position, and downloadComplete separates
     * success from cancellation and adds a state text.
     */
    interface DownloadListener {
        void downloadStart();
        void downloadUpdate(int position);
        void downloadComplete(boolean success, boolean isCancel, String stateStr);
    }

    /**
     * Mutable launch options; every setter returns this, so options chain, e.g. new
     * StartAppParamsContext().setAppModel(m).setParam(p).setTakeScreenShot(true).
     */
    class StartAppParamsContext {
        protected AppModel appModel;
        protected String eCode;
        protected String appCode;
        protected String appUrl;
        protected HashMap<String, String> param;
        protected boolean takeScreenShot;
        protected boolean withProgressDialog;
        /**
         * Uses the download package's DownloadListener, a different type from the nested
         * IAppApi.DownloadListener.
         */
        protected com.quaviro.sled.download.DownloadListener listener;
        protected String taskAffinityId;
        protected String appTitle;
        protected String appIconUri;
        protected boolean isRunOnTaskAffinity;

        public AppModel getAppModel() {
            return appModel;
        }

        public StartAppParamsContext setAppModel(AppModel appModel) {
            this.appModel = appModel;
            // eCode and appCode are copied from the model, so a later seteCode or setAppCode
            // overrides them, but calling setAppModel afterwards overwrites earlier values; a null
            // model throws NullPointerException here, after the appModel field is already
            // assigned.
            this.eCode = appModel.geteCode();
            this.appCode = appModel.getCode();
            return this;
        }

        public String geteCode() {
            return eCode;
        }

        public StartAppParamsContext seteCode(String eCode) {
            this.eCode = eCode;
            return this;
        }

        public String getAppCode() {
            return appCode;
        }

        public StartAppParamsContext setAppCode(String appCode) {
            this.appCode = appCode;
            return this;
        }

        public String getAppUrl() {
            return appUrl;
        }

        public StartAppParamsContext setAppUrl(String appUrl) {
            this.appUrl = appUrl;
            return this;
        }

        public HashMap<String, String> getParam() {
            return param;
        }

        public StartAppParamsContext setParam(HashMap<String, String> param) {
            this.param = param;
            return this;
        }

        public boolean isTakeScreenShot() {
            return takeScreenShot;
        }

        public StartAppParamsContext setTakeScreenShot(boolean takeScreenShot) {
            this.takeScreenShot = takeScreenShot;
            return this;
        }

        public boolean isWithProgressDialog() {
            return withProgressDialog;
        }

        public StartAppParamsContext setWithProgressDialog(boolean withProgressDialog) {
            this.withProgressDialog = withProgressDialog;
            return this;
        }

        public com.quaviro.sled.download.DownloadListener getListener() {
            return listener;
        }

        public StartAppParamsContext setListener(com.quaviro.sled.download.DownloadListener listener) {
            this.listener = listener;
            return this;
        }

        public String getTaskAffinityId() {
            return taskAffinityId;
        }

        public StartAppParamsContext setTaskAffinityId(String taskAffinityId) {
            this.taskAffinityId = taskAffinityId;
            return this;
        }

        public String getAppTitle() {
            return appTitle;
        }

        public StartAppParamsContext setAppTitle(String appTitle) {
            this.appTitle = appTitle;
            return this;
        }

        public String getAppIconUri() {
            return appIconUri;
        }

        public StartAppParamsContext setAppIconUri(String appIconUri) {
            this.appIconUri = appIconUri;
            return this;
        }

        public boolean isRunOnTaskAffinity() {
            return isRunOnTaskAffinity;
        }

        public StartAppParamsContext setRunOnTaskAffinity(boolean runOnTaskAffinity) {
            isRunOnTaskAffinity = runOnTaskAffinity;
            return this;
        }
    }
}
