/*
 * Opens, installs and uninstalls container apps and fills launch intents with the signed-in user's
 * identity. To start an app, startApp first resolves its AppModel: from the context, then the
 * local store by code, then a remote fetch on an io thread. startAppOnReady then merges defaults
 * from the app's appAction INI text into the launch parameters and runs a LockValidator. Only when
 * verification succeeds does startAppWithSafeClint check the safe client at the required security
 * level and launch through AppContainerApi. Any failure while resolving or preparing the launch
 * shows the open_app_fail toast.
 */
package com.quaviro.sled.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import bingo.link.appcontainer.AppContainerApi;
import bingo.touch.link.BingoTouchHelper;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.SafeClient.SafeClientManager;
import com.quaviro.sled.SafeClient.SimpleSafeClientCheckListener;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.analytic.Event;
import com.quaviro.sled.analytic.EventLogHelper;
import com.quaviro.sled.appmarket.R;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.download.DownloadListener;
import com.quaviro.sled.http.AppMarketService;
import com.quaviro.sled.lockscreen.LockValidator;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.module.IAppApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.IniReader;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.Util;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import rx.extension.RxHelper;

public class AppUtil {
    public static AppModel getRemoteAppModel(String eCode, String appCode) throws Throwable {
        // An empty or null eCode falls back to the eCode stored in shared preferences for this
        // user.
        return AppContainerApi.getApp(appCode, TextUtils.isEmpty(eCode) ? SharedPrefManager.getInstance(CMBaseApplication.Instance).getECode() : eCode);
    }

    public static List<AppModel> getRemoteApps(List<String> eCodes, List<String> appCodes) throws Throwable {
        return RxHelper.getNextFirstResult(AppMarketService.getApps(eCodes, appCodes)).getData();
    }

    public static void install(Context context, AppModel appModel, DownloadListener downloadListener) {
        // The analytics event is recorded before the install is handed to the container, so it is
        // logged even if the download later fails.
        EventLogHelper.onEvent(Event.ModuleCategory.AppPackage, "程序包操作", "下载程序包", null, appModel.getAppId(), appModel.getName());
        AppContainerApi.install(context, appModel, downloadListener);
    }

    public static void downloadApp(CMBaseActivity activity, AppModel appModel) {
        DownloadManager.downloadApp(activity, appModel, null);
    }

    public static boolean isExistsApp(Context mContext, AppModel runApp) {
        // Same check with a null enter point.
        return isExistsApp(mContext, runApp, null);
    }

    public static boolean isExistsApp(Context mContext, AppModel runApp, String enterPoint) {
        return AppContainerApi.isExistsApp(mContext, runApp, enterPoint);
    }

    public static void startApp(Context mContext, AppModel appModel) {
        IAppApi.StartAppParamsContext runAppParamsContext = new IAppApi.StartAppParamsContext().setAppModel(appModel);
        startApp(mContext, runAppParamsContext);
    }

    public static void startApp(Context mContext, IAppApi.StartAppParamsContext runAppParamsContext) {
        // The local store is consulted only when the caller supplied no model. A code with no
        // local record leaves the model null.
        if(runAppParamsContext.getAppModel() == null) {
            AppModel byCode = AppModel.getByCode(runAppParamsContext.getAppCode());
            if(byCode != null)
                runAppParamsContext.setAppModel(byCode);
        }
        AppModel appModel = runAppParamsContext.getAppModel();
        if (appModel == null) {
            // The remote lookup runs on the io scheduler, and its result is handled on the main
            // thread. On success the fetched model is stored in the context before launching; on
            // error the open_app_fail toast is posted.
            Observable.create(new ObservableOnSubscribe<AppModel>() {
                @Override
                public void subscribe(ObservableEmitter<AppModel> e) throws Exception {
                    AppModel appModel;
                    try {
                        appModel = AppContainerApi.getApp(runAppParamsContext.getAppCode(), runAppParamsContext.geteCode());
                        e.onNext(appModel);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        e.onError(throwable);
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<AppModel>() {
                        @Override
                        public void accept(AppModel resultAppModel) throws Exception {
                            runAppParamsContext.setAppModel(resultAppModel);
                            startAppOnReady(mContext, runAppParamsContext);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            CMBaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.open_app_fail), Toast.LENGTH_SHORT);
                        }
                    });
        } else {
            startAppOnReady(mContext, runAppParamsContext);
        }
    }

    public static void startAppOnReady(Context mContext, IAppApi.StartAppParamsContext runAppParamsContext) {
        try {
            AppModel appModel = runAppParamsContext.getAppModel();
            HashMap<String, String> params = runAppParamsContext.getParam();
            // A caller-supplied map is used as is, so the INI defaults below are written into the
            // context's own map.
            if (params == null)
                params = new HashMap<>();

            String appAction = appModel.getAppAction();
            if (!TextUtils.isEmpty(appAction)) {
                try {
                    IniReader iniReader = new IniReader(appAction);
                    // Only the INI reader's current section is read. Keys the caller already set
                    // win over INI values. For example, a section with verifyType=1 and a caller
                    // map with verifyType=2 keeps 2, while keys missing from the caller map are
                    // copied in.
                    Properties properties = iniReader.getSections().get(iniReader.getCurrentSecion());
                    for (Object key : properties.keySet()) {
                        String strKey = (String) key;
                        if(params.containsKey(strKey))
                            continue;
                        String val = properties.getProperty(strKey);
                        params.put(strKey, val);
                    }
                } catch (Throwable throwable) {
                    // A malformed appAction is only printed, and the launch continues with the
                    // caller's parameters.
                    throwable.printStackTrace();
                }
            }
            // A final alias is needed because params may have been reassigned, and the callbacks
            // below capture it.
            final HashMap<String,String> tmpParams = params;

            final LockValidator lockValidator = new LockValidator(mContext, params.get("verifyType"));
            // Only the exact string "1" enables finish-on-respond for face verification. A missing
            // key leaves it off.
            boolean verifyOnFace = "1".equals(params.get("verifyType.finishOnRespond"));
            lockValidator.setFinishOnRespondWhenFace(verifyOnFace);
            // The app is launched only from the success callback, so a failed or abandoned
            // verification never starts it.
            lockValidator.setSuccessCallback(new Method.ActionE() {
                @Override
                public void invoke() throws Exception {
                    startAppWithSafeClint(mContext, runAppParamsContext, tmpParams);
                }
            });
            lockValidator.setFailOnRespondCallback(new Method.ActionE() {
                @Override
                public void invoke() throws Exception {
                    String verifyFailAction = tmpParams.get("verifyFailAction");
                    if (!TextUtils.isEmpty(verifyFailAction)) {
                        try {
                            HashMap<String, String> objectHashMap = new HashMap<>();
                            objectHashMap.put("takeScreenShot", "0");
                            // Both a real tab character and the two-character sequence backslash-t
                            // become newlines before the action text is passed to the discovery
                            // module.
                            verifyFailAction = verifyFailAction.replace("\t", "\n").replace("\\t", "\n");
                            ModuleApiManager.getDiscoveryApi().invoke(mContext, verifyFailAction, null);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                }
            });
            // Any exception while preparing the validator reaches the catch below and shows the
            // open_app_fail toast instead of launching.
            lockValidator.verify();
        } catch (Throwable e) {
            e.printStackTrace();
            CMBaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.open_app_fail), Toast.LENGTH_SHORT);
        }
    }

    public static void startAppWithSafeClint(Context context, final IAppApi.StartAppParamsContext runAppParamsContext, final HashMap<String,String> params) throws RemoteException {
        AppModel appModel = runAppParamsContext.getAppModel();
        // The launch and its analytics event are wrapped so either safe-client callback can
        // trigger them once it reports success.
        final Runnable runCore = new Runnable() {
            @Override
            public void run() {
                EventLogHelper.onEvent(Event.ModuleCategory.AppPackage, "程序包操作", "打开程序包", null, appModel.getAppId(), appModel.getName());
                AppContainerApi.startApp(context, runAppParamsContext, params);
            }
        };
        // A caller-supplied __securityType takes priority. Otherwise the app model's own security
        // type is stored as a string, so the map ends up holding the value actually used.
        if(!params.containsKey("__securityType"))
            params.put("__securityType",appModel.getSecurityType() + "");
        final int securityType = Util.getInteger(Util.getMapValue(params
                , "__securityType", ATCompileUtil.ATGlobal.LINK_SAFE_LEVEL));

        // context must be an Activity, because the listener is built with a cast; any other
        // Context throws ClassCastException here.
        SafeClientManager.getSafeClient().checkEnable(securityType,AppGlobal.packageName, new SimpleSafeClientCheckListener((Activity) context){
            @Override
            public void onReady(boolean status, int statusCode, String errorMsg) throws RemoteException {
                super.onReady(status, statusCode, errorMsg);
                // The app starts only when status is true. A false status leaves the launch to
                // onResult, or does nothing.
                if(status){
                    runCore.run();
                }
            }

            @Override
            public void onResult(boolean enable, int statusCode, String errorMsg) throws RemoteException {
                super.onResult(enable, statusCode, errorMsg);
                if(enable){
                    runCore.run();
                }
            }

            @Override
            public void onStartConnect() throws RemoteException {
                super.onStartConnect();
            }

            @Override
            public void onProgressUpdate() throws RemoteException {
                super.onProgressUpdate();
            }
        });
    }

    /**
     * Uninstall runs on the computation scheduler. The callback is invoked on the main thread on
     * both completion and error, so the caller is notified either way.
     */
    public static void uninstall(final BaseActivity aty, final AppModel appModel, final Method.Action callback) {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                AppContainerApi.uninstall(aty, appModel);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        callback.invoke();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        callback.invoke();
                    }
                }, Functions.emptyConsumer());
    }

    public static void initLinkNativeParams(Context context, Intent intent) {
        // A null intent or a missing login leaves the intent untouched.
        if (intent == null) return;
        LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
        if (loginInfo == null)
            return;
        String userNum = loginInfo.getUserModel().getLoginId();
        // An empty login id on the user model falls back to the login id of the login info itself.
        if (TextUtils.isEmpty(userNum))
            userNum = loginInfo.getLoginId();
        // The configured suffix is appended only when it is set and not already present. For
        // example, with suffix "@x", "user1" becomes "user1@x", while "user1@x" stays the same.
        if (!TextUtils.isEmpty(ATCompileUtil.ATLogin.LOGIN_NAME_SUFFIX)
                && !userNum.endsWith(ATCompileUtil.ATLogin.LOGIN_NAME_SUFFIX)) {
            userNum = userNum + ATCompileUtil.ATLogin.LOGIN_NAME_SUFFIX;
        }
        intent.putExtra("from", "com.quaviro.link");
        intent.putExtra("loginId", userNum);
        intent.putExtra("userId", loginInfo.getUserId());
        intent.putExtra("userName", loginInfo.getUserModel().getName());
        intent.putExtra("orgId", loginInfo.getUserModel().getOrgId());
        intent.putExtra("orgName", loginInfo.getUserModel().getOrgName());
        intent.putExtra("identityNum", loginInfo.getUserModel().getIdentityNum());
        DOrganizationModel orgModel = DOrganizationModel.getById(loginInfo.getUserModel().getOrgId());
        // orgNum is added only when the user's organization is found in the local store.
        if (orgModel != null) {
            intent.putExtra("orgNum", orgModel.getOrgNum());
        }
        // The password is passed through BingoTouchHelper.encryptPassword before it is put in the
        // intent, and the current access and refresh tokens follow.
        intent.putExtra("password", BingoTouchHelper.encryptPassword(loginInfo.getPassWord()));
        intent.putExtra("accessToken", SharedPrefManager.getInstance(context).getAccessToken().token);
        intent.putExtra("refreshToken", SharedPrefManager.getInstance(context).getRefreshToken().token);
        intent.putExtra("ssoUrl", ATCompileUtil.SSO_URL);
        intent.putExtra("uamUrl", ATCompileUtil.UAM_URL);
        intent.putExtra("UserId", loginInfo.getUserId());
        intent.putExtra("userNum", loginInfo.getUserModel().getUserNum());
        intent.putExtra("namePinYin", loginInfo.getUserModel().getNamePinYin());
    }
}
