/*
 * Static entry points between the platform's AppModel and the light-app container: installing,
 * checking, uninstalling and launching apps, opening URLs, logging out and clearing the image
 * cache. Each container call first wraps the AppModel in an AppModelImpl through
 * toAppContainerModel, and toAppModel maps container models back. Launching goes through startApp,
 * which may hand off to AppInstallExtraType, builds login parameters for some framework types and
 * picks the activity that hosts the app.
 */
package bingo.link.appcontainer;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import bingo.link.appcontainer.activity.LinkAppActivity;
import bingo.touch.link.activity.BingoTouchLinkActivityManager;
import bingo.link.appcontainer.auth.TokenManagerProvider;
import bingo.link.appcontainer.db.AppModelImpl;
import bingo.link.appcontainer.dev.LinkDevelopMainFragment;
import bingo.touch.link.BingoTouchHelper;

import com.quaviro.app.AppDataServiceApi;
import com.quaviro.app.IAppModel;
import com.quaviro.app.installer.AppInstaller;
import com.quaviro.app.installer.AppZipInstaller;
import com.quaviro.dagger.GlobalComponent;
import com.quaviro.install.InstallProgress;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.download.DownloadListener;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.module.IAppApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.StringUtil;
import com.bumptech.glide.Glide;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AppContainerApi {
    // 引用LinkAppContainerInit类 確保被初始化
    static {
        LinkAppContainerInit.checkInit();
    }

    /**
     * 启动开发者工具
     *
     * @param context
     */
    public static void startDevMain(Context context) {
        // Opens the developer tools by hosting LinkDevelopMainFragment in a generic container
        // activity.
        Intent intent = NormalAppContainerActivity.makeIntent(context, LinkDevelopMainFragment.class);
        context.startActivity(intent);
    }


    /**
     * 安装应用
     *
     * @param appModel
     * @param listener
     */
    public static void install(Context context, AppModel appModel, DownloadListener listener) {
        try {
            // downloadStart is sent before the install stream is created, so if creating it
            // throws, the listener sees start followed directly by fail.
            if (listener != null) listener.downloadStart();

            // Success is signalled when the install stream completes, and install errors reach
            // downloadFail through the stream's error callback.
            AppInstaller.getInstance().install(context, toAppContainerModel(appModel))
                    .subscribe(new Consumer<InstallProgress>() {
                        @Override
                        public void accept(InstallProgress installProgress) throws Exception {
                            // Each progress item is reported as a whole percentage taken from
                            // InstallProgress.getPercent.
                            if (listener != null) listener.downloadUpdate(installProgress.getPercent());
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.downloadFail();
                                listener.downloadFinish();
                            }
                        }
                    }, new Action() {
                        @Override
                        public void run() throws Exception {
                            if (listener != null) {
                                listener.downloadSuccess();
                                listener.downloadFinish();
                            }
                        }
                    });
        } catch (Throwable e) {
            e.printStackTrace();
            if (listener != null) {
                listener.downloadFail();
                listener.downloadFinish();
            }
        }
    }

    /**
     * 判断应用是否存在
     *
     * @param context
     * @param appModel
     * @param mainPoint
     * @return
     */
    public static boolean isExistsApp(Context context, AppModel appModel, String mainPoint) {
        // mainPoint is passed through unchanged; WidgetsManager passes null.
        return AppInstaller.getInstance().isInstalled(context, toAppContainerModel(appModel), mainPoint);
    }

    /**
     * 获取应用安装路径
     *
     * @param appModel
     * @return
     */
    public static File getInstallDir(AppModel appModel) {
        // Builds a zip installer only to read its directory; nothing is installed.
        return new AppZipInstaller(toAppContainerModel(appModel)).getInstallDir();
    }

    /**
     * 启动本地应用
     *
     * @param context
     * @param runAppParamsContext
     * @param params
     */
    public static void startApp(Context context, IAppApi.StartAppParamsContext runAppParamsContext, HashMap params) {
        AppModel appModel = runAppParamsContext.getAppModel();
        boolean taskAffinityEnable = ATCompileUtil.ATApp.TASK_AFFINITY_ENABLE;
        // When a non-default install type is compiled in and checkInstall reports that it handled
        // the app, nothing is launched here; otherwise the app starts below.
        if (ATCompileUtil.ATApp.INSTALL_TYPE != ATCompileUtil.AppInstallType.DEFAULT && AppInstallExtraType.checkInstall(context, appModel)) {//需要其它安装方式的
            //do nothing
        } else {
            // For framework types 1 and 7, params is replaced by the login map from
            // initLinkNativeParams, with the caller's params nested under its param key; if no one
            // is logged in, an empty map replaces them.
            if (appModel.getAppFrameworkType() == 1 || appModel.getAppFrameworkType() == 7) {
                params = initLinkNativeParams(params);
            }

            String appUrl = appModel.getAppUrl();
            // A non-empty URL in the launch context overrides the app's stored entry URL.
            if (!TextUtils.isEmpty(runAppParamsContext.getAppUrl())) {
                appUrl = runAppParamsContext.getAppUrl();
            }

            Intent intent = null;
            // A task-affinity launch needs the compile-time flag, API level 21 or later, and a
            // request from the launch context. The activity class comes from the manager keyed by
            // the affinity id, and the title and icon are passed along to it.
            if (taskAffinityEnable && Build.VERSION.SDK_INT >= 21 && runAppParamsContext.isRunOnTaskAffinity()) {
                // 寻找空闲的 LinkAppActivity
                intent = new Intent(context, BingoTouchLinkActivityManager.getInstance().getIdleActivityClass(runAppParamsContext.getTaskAffinityId()));
                intent.putExtra("taskAffinityId", runAppParamsContext.getTaskAffinityId());
                intent.putExtra("appTitle", runAppParamsContext.getAppTitle());
                intent.putExtra("appIconUri", runAppParamsContext.getAppIconUri());
            }
            else{
                intent = new Intent(context, LinkAppActivity.class);
            }
            // The code extra carries eCode and appCode combined by AppModelImpl.wrapAppCode, the
            // same form that getApp looks up.
            intent.putExtra("code", AppModelImpl.wrapAppCode(runAppParamsContext.geteCode(), runAppParamsContext.getAppCode()));
            intent.putExtra("enterPoint", appUrl);
            intent.putExtra("params", params);
            context.startActivity(intent);
        }
    }

    /**
     * 打开独立的URL
     * @param context
     * @param url
     * @param params
     */
    public static void openRemoteUrl(Context context, String url, HashMap params) {
        Intent intent = new Intent(context, LinkRemoteUrlActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("params", params);
        context.startActivity(intent);
    }

    /**
     * 卸载应用
     *
     * @param appModel
     */
    public static void uninstall(BaseActivity activity, AppModel appModel) {
        AppInstaller.getInstance().uninstall(activity, toAppContainerModel(appModel));
    }

    /**
     * 初始化原生轻应用参数
     *
     * @param params
     * @return
     */
    public static HashMap<String, Object> initLinkNativeParams(HashMap params) {
        // Returns an empty map when there is no login info. Otherwise the login id falls back from
        // the user model to the login info, and the compile-time suffix is appended only if it is
        // missing: with suffix @x, abc becomes abc@x, while abc@x stays as it is.
        HashMap<String, Object> result = new HashMap<>();
        LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();

        if (loginInfo == null)
            return result;

        String loginId = loginInfo.getUserModel().getLoginId();
        if (TextUtils.isEmpty(loginId))
            loginId = loginInfo.getLoginId();

        if (!TextUtils.isEmpty(ATCompileUtil.ATLogin.LOGIN_NAME_SUFFIX)) {
            if (!loginId.endsWith(ATCompileUtil.ATLogin.LOGIN_NAME_SUFFIX))
                loginId += ATCompileUtil.ATLogin.LOGIN_NAME_SUFFIX;
        }

        result.put("from", "com.quaviro.link");
        result.put("loginId", loginId);
        result.put("userId", loginInfo.getUserId());
        result.put("userName", loginInfo.getUserModel().getName());
        result.put("orgId", loginInfo.getUserModel().getOrgId());
        result.put("orgName", loginInfo.getUserModel().getOrgName());
        result.put("identityNum", loginInfo.getUserModel().getIdentityNum());
        // orgNum is added only when the organization is found locally by the user's orgId.
        DOrganizationModel orgModel = DOrganizationModel.getById(loginInfo.getUserModel().getOrgId());
        if (orgModel != null) {
            result.put("orgNum", orgModel.getOrgNum());
        }

        // The password goes through BingoTouchHelper.encryptPassword, and both tokens are read
        // from shared preferences rather than from a TokenManager.
        result.put("password", BingoTouchHelper.encryptPassword(loginInfo.getPassWord()));
        result.put("accessToken", SharedPrefManager.getInstance(BaseApplication.Instance).getAccessToken().token);
        result.put("refreshToken", SharedPrefManager.getInstance(BaseApplication.Instance).getRefreshToken().token);
        result.put("ssoUrl", ATCompileUtil.SSO_URL);
        result.put("uamUrl", ATCompileUtil.UAM_URL);
        // Holds the same value as the userId key, under a second key name.
        result.put("UserId", loginInfo.getUserId());
        result.put("userNum", loginInfo.getUserModel().getUserNum());
        result.put("namePinYin", loginInfo.getUserModel().getNamePinYin());

        result.put("param", params); //用于轻应用打开三方APP

        return result;
    }

    /**
     * 清除用户登录信息和缓存
     */
    public static void logout(){
        // Clears the global environment first, then the token managers held by
        // TokenManagerProvider.
        GlobalComponent.Holder.getInstance().getGlobalEnvironment().clear();
        TokenManagerProvider.clear();
    }

    public static void clearCache(){
        clearGlideCache();
    }

    public static void clearGlideCache(){
        Glide glide = Glide.get(BaseApplication.Instance);
        // Glide's disk cache is cleared on a computation thread, and only after that emits is the
        // memory cache cleared on the main thread, which Glide requires for clearMemory.
        Observable.create(emitter -> {
            glide.clearDiskCache();
            emitter.onNext(new Object());
        }).subscribeOn(Schedulers.computation())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(obj -> {
              glide.clearMemory();
          });
    }

    public static AppModel getApp(String appCode, String eCode) throws Throwable {
        String localECode = SharedPrefManager.getInstance(BaseApplication.Instance).getECode();
        // When StringUtil reports the requested eCode equal to the one stored locally, it is set
        // to null, so both the lookup and the returned model use the code without an eCode.
        if(StringUtil.isEqualsNoCaseEmptyOrNull(localECode, eCode))
            eCode = null;

        IAppModel iapp = AppDataServiceApi.getInstance().getAppInfo(AppModelImpl.wrapAppCode(eCode, appCode));
        if(iapp != null){
            AppModel appModel = toAppModel(iapp);
            appModel.seteCode(eCode);
            return appModel;
        }

        // Null means the container has no record for that code.
        return null;
    }

    //转成轻应用容器所用模型
    public static IAppModel toAppContainerModel(AppModel from){
        return new AppModelImpl(from);
    }

    //转成平台所用模型
    public static AppModel toAppModel(IAppModel iapp){
        // Models that came from toAppContainerModel are unwrapped to the original AppModel, so no
        // field mapping takes place.
        if(iapp instanceof AppModelImpl){
            AppModelImpl appModelImpl = (AppModelImpl) iapp;
            return appModelImpl.getAppModel();
        }

        String [] eCodeAndAppCode = AppModelImpl.unWrapECodeAndAppCode(iapp.getCode());

        // The framework type defaults to 1; cordova260 maps to 2 and weex to 6, and any other
        // container type stays 1.
        int appFrameworkType = 1;
        if(iapp.getType() == IAppModel.AppType.cordova260.value){
            appFrameworkType = 2;
        }
        else if(iapp.getType() == IAppModel.AppType.weex.value){
            appFrameworkType = 6;
        }

        AppModel appModel = new AppModel();
        appModel.seteCode(eCodeAndAppCode[0]);
        appModel.setCode(eCodeAndAppCode[1]);
        appModel.setName(iapp.getName());
        // Force update is set only when the current version number equals the minimum version
        // number.
        appModel.setForceUpdate(iapp.getVersionNumber() == iapp.getMinVersionNumber());
        appModel.setVersionNum(iapp.getVersionNumber());
        appModel.setAppFrameworkType(appFrameworkType);
        appModel.setAppUrl(iapp.getEntryPoint());
        appModel.setCustomAppCode(iapp.getNativeCode());
        appModel.setSilentInstallation(iapp.isSilentInstallation());

        // Startup params become one key=value line each, in the map's iteration order: a→1 and b→x
        // give "a=1\nb=x\n".
        if(iapp.getStartupParamsMap() != null){
            StringBuilder appAction = new StringBuilder();
            for(Map.Entry<String, Object> entry : iapp.getStartupParamsMap().entrySet()){
                appAction.append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
            }
            appModel.setAppAction(appAction.toString());
        }

        return appModel;
    }
}
