/*
 * Weex module with one JS method, run on the UI thread, that passes its params and both callbacks
 * to the "convert" channel.
 */
package com.quaviro.nativeplugin.plugins.mapping.weex.module;

import com.quaviro.weex.nativeplugin.mapping.ModuleMappingBase;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.Map;

public class ConvertModule extends ModuleMappingBase{

    @JSMethod(uiThread = true)
    public void byteToBase64(Map<String, Object> params, JSCallback success, JSCallback error) throws Throwable {
        executeChannel("convert", "byteToBase64", params, success, error);
    }

}
