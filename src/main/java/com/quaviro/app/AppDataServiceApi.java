/*
 * Gives one access point for app and plugin information and packages. Each lookup except getApps
 * asks the built-in source first and falls back to a remote source. The remote implementation is
 * loaded lazily through ServiceLoaderHelper and kept for the life of the instance. The instance is
 * a lazily created singleton; after reset, getInstance builds a new one, which performs its own
 * remote lookup.
 */
package com.quaviro.app;

import com.quaviro.app.builtin.BuiltinAppServiceApi;
import com.quaviro.app.builtin.BuiltinPluginServiceApi;
import com.quaviro.app.remote.IRemoteAppServiceApi;
import com.quaviro.app.remote.PullAppCacheService;
import com.quaviro.db.PluginModel;
import com.quaviro.utils.ServiceLoaderHelper;

import java.util.List;

import okhttp3.ResponseBody;

/**
 * 应用获取api，内置和远程
 */
public class AppDataServiceApi implements IRemoteAppServiceApi {

    private static AppDataServiceApi instance;

    public static AppDataServiceApi getInstance() {
        if (instance == null) {
            instance = new AppDataServiceApi();
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    private IRemoteAppServiceApi remoteAppServiceApi;

    /**
     * Resolved on first use only, so code that never reaches a remote call never loads the remote
     * implementation.
     */
    private IRemoteAppServiceApi getRemoteAppServiceApi() {
        if (remoteAppServiceApi == null) {
            remoteAppServiceApi = ServiceLoaderHelper.load(IRemoteAppServiceApi.class);
        }

        return remoteAppServiceApi;
    }

    public IAppModel getAppInfo(String appCode) throws Throwable {
        // Tries built-in apps first. Otherwise it pulls app data for the code through
        // PullAppCacheService and keeps the first entry whose code matches exactly. It returns
        // null when no entry matches.
        IAppModel result = BuiltinAppServiceApi.getInstance().getAppInfo(appCode);
        if (result == null) {
            List<IAppModel> apps = PullAppCacheService.getInstance().pull(appCode);
            for (IAppModel app : apps) {
                if (appCode.equals(app.getCode())) {
                    result = app;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public ResponseBody downloadApp(IAppModel appModel) throws Throwable {
        ResponseBody result = BuiltinAppServiceApi.getInstance().downloadApp(appModel.getCode());
        // A null body from the built-in source means the app is not bundled, so the remote
        // download is used.
        if (result == null) {
            result = getRemoteAppServiceApi().downloadApp(appModel);
        }

        return result;
    }

    @Override
    public List<IAppModel> getApps(List<String> codes) throws Throwable {
        // There is no built-in lookup here: app lists come only from the remote implementation.
        return getRemoteAppServiceApi().getApps(codes);
    }

    @Override
    public PluginModel getPluginInfo(String pluginCode, String pluginNativeCode) throws Throwable {
        // Plugin info and plugin downloads follow the same order: built-in first, then remote when
        // the result is null.
        PluginModel pluginModel = BuiltinPluginServiceApi.getInstance().getPluginInfo(pluginCode, pluginNativeCode);
        if (pluginModel == null) {
            pluginModel = getRemoteAppServiceApi().getPluginInfo(pluginCode, pluginNativeCode);
        }

        return pluginModel;
    }

    @Override
    public ResponseBody downloadPlugin(PluginModel pluginModel) throws Throwable {
        ResponseBody responseBody = BuiltinPluginServiceApi.getInstance().downloadPlugin(pluginModel);
        if (responseBody == null) {
            responseBody = getRemoteAppServiceApi().downloadPlugin(pluginModel);
        }

        return responseBody;
    }


}
