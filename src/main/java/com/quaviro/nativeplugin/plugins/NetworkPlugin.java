/*
 * Reports the system default HTTP proxy: getSystemProxy reads ConnectivityManager's default proxy
 * and returns either a host/port map or null.
 */
package com.quaviro.nativeplugin.plugins;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ProxyInfo;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;

import java.util.HashMap;
import java.util.Map;

public class NetworkPlugin extends PluginHandlerAbstract {
    public static final String PLUGIN_CODE = "network";

    public NetworkPlugin(INativePluginChannel nativePluginChannel){
        super(nativePluginChannel);
    }

    @NativeMethod
    public void getSystemProxy(Map<String,Object> obj,ICallbackContext callbackContext) throws Exception {
        ConnectivityManager connectivityManager = (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        ProxyInfo proxy = connectivityManager.getDefaultProxy();
        // With no proxy configured, success is called with null rather than error, so callers must
        // treat an empty success as "no proxy".
        if(proxy == null){
            callbackContext.success(null);
        }else{
            Map<String,Object> result = new HashMap<>();
            result.put("host",proxy.getHost());
            // The port comes from ProxyInfo as an int.
            result.put("port",proxy.getPort());
            callbackContext.success(result);
        }
    }
}
