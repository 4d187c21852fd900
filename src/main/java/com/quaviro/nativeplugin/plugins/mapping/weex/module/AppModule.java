/*
 * Weex module that exposes app-level JS methods. Each one forwards to executeChannel with a
 * channel name, a method name, a parameter map, and up to two callbacks, in success then error
 * order.
 */
package com.quaviro.nativeplugin.plugins.mapping.weex.module;

import com.quaviro.weex.nativeplugin.mapping.ModuleMappingBase;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Map;

public class AppModule extends ModuleMappingBase {

    @JSMethod
    public void hideKeyboard() throws Throwable {
        executeChannel("keyboardVisibility", "hideKeyboard", null, null, null);
    }

    @JSMethod
    public void showLoading(Map<String, Object> params) throws Throwable {
        executeChannel("dialog", "showLoading", params, null, null);
    }

    @JSMethod
    public void hideLoading(Map<String, Object> params, JSCallback callback) throws Throwable {
        executeChannel("dialog", "hideLoading", params, null, null);
    }

    @JSMethod
    public void call(String phoneNum) throws Throwable {
        // The bare phone number is wrapped in a new map under "phoneNum", so the channel receives
        // a map like the other methods do.
        Map<String, Object> params = new HashMap<>();
        params.put("phoneNum", phoneNum);
        executeChannel("phone", "call", params, null, null);
    }

    @JSMethod
    public void exit(Map<String, Object> params, JSCallback callback) throws Throwable {
        // The callback goes in the success position and the error position gets null.
        executeChannel("app", "exit", params, callback, null);
    }

    @JSMethod
    public void getIMEI(JSCallback success, JSCallback error) throws Throwable {
        executeChannel("device", "getIMEI", null, success, error);
    }

}
