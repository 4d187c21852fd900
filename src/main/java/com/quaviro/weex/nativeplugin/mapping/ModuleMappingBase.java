/*
 * Module base that sends plugin calls over the Weex native plugin channel. executeChannel puts the
 * plugin code, action and converted params into a map, then executes it as "exec" on the channel
 * found for this module's instance. getNativePluginChannel first asks the bridge to call init on
 * the nativePluginChannel module for this instance, then looks the channel up by instance id.
 */
package com.quaviro.weex.nativeplugin.mapping;

import com.alibaba.fastjson.JSONArray;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.utils.DataConverter;
import com.quaviro.weex.nativeplugin.channel.WeexNativePluginChannel;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;

public class ModuleMappingBase extends WXModule {


    public void executeChannel(String key, String action, Object data, JSCallback successCallback, JSCallback errorCallback) throws Throwable {

        HashMap<String,Object> pluginObj = new HashMap<>();
        pluginObj.put("code",key);
        pluginObj.put("action",action);
        // Incoming JSON data is converted to native values before it enters the request map.
        pluginObj.put("params", DataConverter.json2native(data));

        WeexNativePluginChannel weexNativePluginChannel = (WeexNativePluginChannel) getNativePluginChannel();
        // The channel is pointed at this module's instance before the request runs.
        weexNativePluginChannel.mWXSDKInstance = mWXSDKInstance;
        weexNativePluginChannel.execute("exec", pluginObj, successCallback, errorCallback);
    }


    protected void ensureWeexChannelInit(){
        WXBridgeManager.getInstance().callModuleMethod(
                mWXSDKInstance.getInstanceId(),
                "nativePluginChannel",
                "init",
                new JSONArray());
    }
    public INativePluginChannel getNativePluginChannel(){
        ensureWeexChannelInit();
        return WeexNativePluginChannel.findWeexNativePluginChannel(mWXSDKInstance.getInstanceId());
    }
}
