/*
 * Weex module with one JS method that passes its params and its success and error callbacks to the
 * "device" channel.
 */
package com.quaviro.nativeplugin.plugins.mapping.weex.module;

import com.quaviro.weex.nativeplugin.mapping.ModuleMappingBase;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.Map;

public class DeviceModule extends ModuleMappingBase {

    @JSMethod
    public void getMacAddress(Map<String, Object> params, JSCallback success, JSCallback error) throws Throwable {
        executeChannel("device", "getMacAddress", params, success, error);
    }
}
