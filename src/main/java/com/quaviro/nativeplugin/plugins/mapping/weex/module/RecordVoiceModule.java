/*
 * Relays voice recording start and stop from Weex to the native "recordVoice" plugin channel, off
 * the UI thread, with separate success and failure callbacks.
 */
package com.quaviro.nativeplugin.plugins.mapping.weex.module;

import com.quaviro.weex.nativeplugin.mapping.ModuleMappingBase;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.Map;

public class RecordVoiceModule  extends ModuleMappingBase {
    public static final String PLUGIN_CODE = "recordVoice";

    @JSMethod(uiThread = false)
    public void recordStart(Object[] params,JSCallback callback,JSCallback failure) throws Throwable {
        // Only the first element of params is used, and it must be a Map; an empty array or
        // another type throws before the channel is called.
        Object obj = params[0];
        Map objMap =(Map) obj;
        executeChannel(PLUGIN_CODE, "recordStart", objMap, callback, failure);

    }

    @JSMethod(uiThread = false)
    public void recordStop(Object[] params,JSCallback callback,JSCallback failure) throws Throwable {
        executeChannel(PLUGIN_CODE, "recordStop", null, callback, failure);
    }

}
