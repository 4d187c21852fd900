package com.quaviro.sled.util;
import com.quaviro.utils.LogPrint;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quaviro.AppContainer;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.CommonService;
import com.quaviro.sled.http.ConfigService;
import com.quaviro.sled.http.UamApiService;
import com.quaviro.sled.http.UnityTodoService;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.ServerConfigModel;
import com.quaviro.sled.module.IModule;
import com.quaviro.sled.module.ModuleApiManager;
import com.google.gson.extension.GsonFactory;

import rx.extension.RxHelper;

public class ServerConfigManager {

    protected static String spName = "ServerConfig";
    protected static String spKey_serverConfigModel = "ServerConfigManager";
    protected static String spKey_serverConfigUrl = "ServerConfigUrl";


    public static void saveServerConfigUrl(String url) {
        if(!TextUtils.isEmpty(url)) {
            ATCompileUtil.SERVER_CONFIG_URL = url;
        } else {
            ATCompileUtil.SERVER_CONFIG_URL = ATCompileUtil.DEFAULT_SERVER_CONFIG_URL;
        }
        SharedPreferences sp = BaseApplication.Instance.getSharedPreferences(spName,Context.MODE_PRIVATE);
        sp.edit().putString(spKey_serverConfigUrl, url).commit();
    }

    public static String getServerConfigUrl(){
        SharedPreferences sp = BaseApplication.Instance.getSharedPreferences(spName,Context.MODE_PRIVATE);
        return sp.getString(spKey_serverConfigUrl,null);
    }

    protected static ServerConfigModel serverConfigModel;
    public static ServerConfigModel getServerConfigModel() {
        if(TextUtils.isEmpty(ATCompileUtil.SERVER_CONFIG_URL))
            return null;
        if(serverConfigModel == null) {
            try {
                SharedPreferences sp = BaseApplication.Instance.getSharedPreferences(spName, Context.MODE_PRIVATE);
                String jsonString = sp.getString(spKey_serverConfigModel, null);
                if (!TextUtils.isEmpty(jsonString)) {
                    serverConfigModel = GsonFactory.getGson().fromJson(jsonString, ServerConfigModel.class);
                }
            }catch(Throwable e) {
                e.printStackTrace();
            }
        }
        return serverConfigModel;
    }

    public static void saveServerConfigModel(ServerConfigModel serverConfigModel) throws Throwable{
        SharedPreferences sp = BaseApplication.Instance.getSharedPreferences(spName,Context.MODE_PRIVATE);
        String jsonString = GsonFactory.getGson().toJson(serverConfigModel);
        sp.edit().putString(spKey_serverConfigModel,jsonString).commit();
        ServerConfigManager.serverConfigModel = serverConfigModel;

        trySetAutoCompile();

        // 重新初始化各模块配置
        changeModuleServices();
    }

    public static boolean isInited(){
        return TextUtils.isEmpty(ATCompileUtil.SERVER_CONFIG_URL) ||
                getServerConfigModel() != null;
    }

    public static void loadRemote() throws Throwable{
        if(TextUtils.isEmpty(ATCompileUtil.SERVER_CONFIG_URL))
            return;
        DataResult2<ServerConfigModel> dataResult = RxHelper.getNextFirstResult(CommonService.serverConfig());

        ServerConfigModel tmpServerConfigModel = dataResult.getData();
        if(tmpServerConfigModel == null){
            throw new CustomException("serverConfigModel empty!");
        }
        tmpServerConfigModel.verify();
        saveServerConfigModel(tmpServerConfigModel);
    }

    public static void trySetAutoCompile() throws Throwable{
        String serverConfigUrl = getServerConfigUrl();
        if(!TextUtils.isEmpty(serverConfigUrl)){
            ATCompileUtil.SERVER_CONFIG_URL = serverConfigUrl;
        }
        ServerConfigModel serverConfigModel = getServerConfigModel();
        if(serverConfigModel != null) {
            ServerUrlBackup serverUrlBackup = new ServerUrlBackup();
            serverUrlBackup.backup();
            try {
                ATCompileUtil.setCheckUpdateUrl(serverConfigModel.getAndroidCheckUri());
                ATCompileUtil.setAppDownloadUrl(serverConfigModel.getAndroidDownloadUri());
                ATCompileUtil.setUamUrl(serverConfigModel.getUamUri());
                ATCompileUtil.setUamApiUrl(serverConfigModel.getUamApiUri());
                ATCompileUtil.setFileStorageUrl(serverConfigModel.getStoreUri());
                ATCompileUtil.setBlogUrl(serverConfigModel.getBlogUri());
                ATCompileUtil.setEmbUri(serverConfigModel.getEmbTcpUri());
                ATCompileUtil.setSsoUrl(serverConfigModel.getSsoUri());
                ATCompileUtil.setUnityTodoUrl(serverConfigModel.getToDoUri());
                ATCompileUtil.setLocationShareUrl(serverConfigModel.getLocationShareUri());
                ATCompileUtil.setInstrumentUri(serverConfigModel.getInstrumentUri());
                ATCompileUtil.setIndexUri(serverConfigModel.getIndexUri());
                ATCompileUtil.setSpecialUri(serverConfigModel.getSpecialUri());
                //企业网盘
                EnterpriseUtil.reloadDiskUrl();
                Intent intent = new Intent(CommonStatic.ACTION_APNS_EMB_CONFIG_CHANGED);
                intent.setPackage(BaseApplication.Instance.getPackageName());
                BaseApplication.Instance.startService(intent);
            }catch (Throwable e){
                e.printStackTrace();
                serverUrlBackup.rollback();
                throw e;
            }
        }
    }

    public static void changeModuleServices(){
        CommonService.init();
        UamApiService.init();
        UnityTodoService.init();
        ConfigService.init();
        for(IModule iModule : ModuleApiManager.getModules()){
            iModule.onServerConfigChanged();
        }
        if(AppContainer.instance != null)
            AppContainer.instance.reset();
    }

    public static void onBaseUrlChanged(String oldValue, String newValue){
        LogPrint.debug("尝试切换地址：" + oldValue + " -> " + newValue);
        if(ATCompileUtil.UAM_URL.equals(oldValue)){
            ATCompileUtil.setUamUrl(newValue);
        }
        if(ATCompileUtil.FILE_STORAGE_URL.equals(oldValue)){
            ATCompileUtil.setFileStorageUrl(newValue);
        }

        // 重新初始化各模块配置
        changeModuleServices();
    }
}
