package com.quaviro.nativeplugin.plugins;

import android.view.WindowManager;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;

import java.util.Map;

/**
 * The running app's window: leave it, or show it full screen.
 */
public class AppPlugin extends PluginHandlerAbstract {
    public static final String PLUGIN_CODE = "app";

    public AppPlugin(INativePluginChannel nativePluginChannel) {
        super(nativePluginChannel);
    }

    @NativeMethod(uiThread = true)
    public void exit(Object params, ICallbackContext callbackContext) {
        getActivity().finish();
        callbackContext.success();
    }

    /**
     * The parameter is a boolean, or a map whose "fullScreen" is one.
     */
    @NativeMethod(uiThread = true)
    public void setFullScreen(Object params, ICallbackContext callbackContext) {
        Object value = params instanceof Map ? ((Map) params).get("fullScreen") : params;
        boolean fullScreen = value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
        if (fullScreen) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        callbackContext.success();
    }
}
