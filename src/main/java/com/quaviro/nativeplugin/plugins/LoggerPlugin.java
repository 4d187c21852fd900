package com.quaviro.nativeplugin.plugins;

import android.util.Log;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;

import java.util.Map;

/**
 * Writes a page's log lines to the device log (tag NativePluginConsole).
 */
public class LoggerPlugin extends PluginHandlerAbstract {
    public static final String TAG = "NativePluginConsole";

    public LoggerPlugin(INativePluginChannel nativePluginChannel) {
        super(nativePluginChannel);
    }

    /**
     * Params: "level" (debug, info, warn or error; debug when absent) and "message".
     */
    @NativeMethod
    public void log(Map<String, Object> params, ICallbackContext callbackContext) {
        String level = String.valueOf(params.get("level"));
        String message = String.valueOf(params.get("message"));
        switch (level) {
            case "error":
                Log.e(TAG, message);
                break;
            case "warn":
                Log.w(TAG, message);
                break;
            case "info":
                Log.i(TAG, message);
                break;
            default:
                Log.d(TAG, message);
                break;
        }
        callbackContext.success();
    }
}
