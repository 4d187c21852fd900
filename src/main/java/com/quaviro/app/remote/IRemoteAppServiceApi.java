package com.quaviro.app.remote;

import com.quaviro.app.IAppModel;
import com.quaviro.db.PluginModel;

import java.util.List;

import okhttp3.ResponseBody;

/**
 * Remote calls for plugin and app metadata and package streams; every call may throw on network or
 * server failure.
 */
public interface IRemoteAppServiceApi {

    /**
     * 下载插件
     *
     * @param pluginModel
     * @return
     * @throws Throwable
     */
    ResponseBody downloadPlugin(final PluginModel pluginModel) throws Throwable;

    /**
     * 获取插件信息
     *
     * @param code
     * @param verNum
     * @return
     * @throws Throwable
     */
    PluginModel getPluginInfo(final String code, final String verNum) throws Throwable;

    /**
     * 查询应用
     *
     * @param code
     * @return
     * @throws Throwable
     */
    List<IAppModel> getApps(List<String> code) throws Throwable;

    /**
     * 下载应用
     *
     * @param IAppModel
     * @return
     * @throws Throwable
     */
    ResponseBody downloadApp(final IAppModel IAppModel) throws Throwable;

}
