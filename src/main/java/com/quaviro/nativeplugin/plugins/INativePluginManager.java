package com.quaviro.nativeplugin.plugins;

import com.quaviro.nativeplugin.channel.ICallbackContext;

import java.util.Map;

public interface INativePluginManager {
    void actionPluginObj(String opt, Map<String, Object> pluginObj, ICallbackContext callbackContext) throws Throwable;

    IPluginHandler requirePlugin(String pluginCode, String versionCode, ICallbackContext callbackContext) throws Throwable;

    void execPlugin(String pluginCode, String action, Object params, ICallbackContext callbackContext) throws Throwable;
}
