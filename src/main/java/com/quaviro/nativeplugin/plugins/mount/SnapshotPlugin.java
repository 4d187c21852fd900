/*
 * Launches a page from a snapshot location with an engine fixed at construction, rather than from
 * a stored plugin record. start builds entry info whose entry point joins snapshotUrl and the
 * requested entry point with a slash, wraps params the same way MountPlugin does, and opens it
 * through the main-entry intent creator. A result intercept added afterwards carries the launched
 * activity's result to the callback.
 */
package com.quaviro.nativeplugin.plugins.mount;

import android.content.Intent;

import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.activity.StartMainEntryActivityMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.nativeplugin.plugins.MainEntryPlugin;
import com.quaviro.nativeplugin.plugins.PluginHandlerAbstract;
import com.quaviro.utils.MapUtil;

import java.util.HashMap;
import java.util.Map;

public class SnapshotPlugin extends PluginHandlerAbstract {

    /**
     * Same engine for every start call on this handler.
     */
    protected EntryInfo.Engine engine;

    protected String snapshotUrl;

    public SnapshotPlugin(INativePluginChannel nativePluginChannel, EntryInfo.Engine engine, String snapshotUrl) {
        super(nativePluginChannel);

        this.engine = engine;

        this.snapshotUrl = snapshotUrl;
    }

    @NativeMethod
    public void start(Map<String, Object> params, ICallbackContext callbackContext) throws Throwable {

        // Null params are treated as empty, so the entry point defaults to "".
        if (params == null) {
            params = new HashMap<>();
        }

        // The value must be a String when present, because of the cast.
        String entryPoint = (String) MapUtil.getOrDefault(params, "entryPoint", "");

        Object enterParamsObj = params.get("params");

        //参数只支持对象类型，其他类型都转换成对象类型
        Map<String, Object> enterParams = new HashMap<>();
        if (enterParamsObj != null) {//放到一个另外的字段里面
            enterParams.put("params", enterParamsObj);
        }

        EntryInfo entryInfo = new EntryInfo();
        entryInfo.setEngine(engine);
        // With snapshotUrl "base" and entryPoint "page" this gives "base/page"; an empty
        // entryPoint gives "base/".
        entryInfo.setEntryPoint(this.snapshotUrl + "/" + entryPoint);
        entryInfo.combineArguments(enterParams);

        Intent intent = StartMainEntryActivityMethod.getStartMainEntryIntentCreatorMethod()
                .invoke(nativePluginChannel.getActivity(), entryInfo);

        //开始一个启动窗口
        nativePluginChannel.getActivity().startActivityForResult(intent,0);

        // Registered after the launch and tied to this call's callback, as in MountPlugin.
        nativePluginChannel.addActivityResultIntercept(
                MainEntryPlugin.createActivityCallbackIntercept(callbackContext));

    }

}
