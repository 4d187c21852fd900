/*
 * Maps Weex navigation calls onto the native "mainEntry" channel: push starts a new Weex page at
 * the given URL, and close closes the current one.
 */
package com.quaviro.nativeplugin.plugins.mapping.weex.module;

import android.content.Intent;

import com.quaviro.nativeplugin.activity.result.IActivityResultIntercept;
import com.quaviro.utils.MapUtil;
import com.quaviro.weex.nativeplugin.mapping.ModuleMappingBase;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Map;

public class NavigatorExModule extends ModuleMappingBase {
    @JSMethod
    public void push(String url, final Map param, final JSCallback callback) throws Throwable {
        HashMap<String, Object> startParams = new HashMap<>();
        startParams.put("engine", "weex");
        startParams.put("entryPoint", url);
        startParams.put("arguments", null);
        // animated is read from param and defaults to true when absent; arguments are always sent
        // as null.
        startParams.put("animated", MapUtil.getOrDefault(param, "animated", true));

        executeChannel("mainEntry", "start", startParams, callback, null);

        // A new result intercept is registered on every push, and its onActivityResult does
        // nothing.
        getNativePluginChannel().addActivityResultIntercept(new IActivityResultIntercept() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
            }
        });
    }

    @JSMethod
    public void close() throws Throwable {
        executeChannel("mainEntry", "close", null, null, null);
    }
}
