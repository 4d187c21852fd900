/*
 * Wraps one stored plugin record as a handler whose start method opens the plugin in a new
 * activity and sends that activity's result back through the caller's callback. An apk-type record
 * gets its launch intent from the APK package helper, keyed by the record's native code. Any other
 * type is turned into entry info and handed to the main-entry intent creator. On both paths the
 * caller's "params" value is nested under a "params" key rather than merged, and a result
 * intercept is added to the channel once the activity has started.
 */
package com.quaviro.nativeplugin.plugins.mount;

import android.content.Intent;

import com.quaviro.db.PluginModel;
import com.quaviro.install.apk.ApkPackageUtil;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.activity.StartMainEntryActivityMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.nativeplugin.plugins.MainEntryPlugin;
import com.quaviro.nativeplugin.plugins.PluginHandlerAbstract;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Util;

import java.util.HashMap;
import java.util.Map;

public class MountPlugin extends PluginHandlerAbstract {
    /**
     * Record chosen by the interceptor when the handler was mounted; its plugin type picks the
     * launch path in start.
     */
    protected PluginModel pluginModel;

    public MountPlugin(PluginModel pluginModel, INativePluginChannel nativePluginChannel) {
        super(nativePluginChannel);
        this.pluginModel = pluginModel;

        LogPrint.debug(String.format("挂载插件:%s ,版本:%s", pluginModel.getCode(), pluginModel.getVersionCode()));
    }

    @NativeMethod
    public void start(Map<String, Object> params, ICallbackContext callbackContext) throws Throwable {

        // Both lookups may yield null, and a null entry point is passed on unchanged to either
        // intent builder.
        String entryPoint = Util.getMapValue(params, "entryPoint", null);

        Object entryParamsObj = Util.getMapValue(params, "params", null);

        //入口参数放到params字段里面
        Map<String, Object> entryParams = new HashMap<>();
        // With no params the map stays empty, not null; for example
        // {"entryPoint":"home","params":{"id":1}} gives entryParams {"params":{"id":1}}.
        if (entryParamsObj != null) {
            entryParams.put("params", entryParamsObj);
        }

        Intent intent = null;

        if (pluginModel.getPluginType() == PluginModel.PluginType.apk) {

            intent = createStartApkIntent(entryPoint, entryParams);
        } else {

            EntryInfo entryInfo = pluginModel.toEntryInfo(entryPoint, entryParams);

            intent = StartMainEntryActivityMethod.getStartMainEntryIntentCreatorMethod().invoke(nativePluginChannel.getActivity(), entryInfo);
        }
        // Every launch uses request code 0, so the result is matched by the intercept registered
        // below and not by the code.
        nativePluginChannel.getActivity().startActivityForResult(intent,0);

        nativePluginChannel.addActivityResultIntercept(
                MainEntryPlugin.createActivityCallbackIntercept(callbackContext));
    }

    /**
     * Protected so subclasses can change how apk plugins are launched; it passes the native code,
     * not the plugin code.
     */
    protected Intent createStartApkIntent(String entryPoint, Map<String, Object> enterParams) throws Exception {
        Intent intent = ApkPackageUtil.startApkIntent(getContext(), pluginModel.getNativeCode(), entryPoint,
                enterParams);

        return intent;
    }

}
