package com.quaviro.nativeplugin.plugins;

import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;

/**
 * Finds plugins that are not registered in the process, such as mounted plugin packages.
 */
public interface IPluginInterceptor {
    IPluginHandler requirePlugin(INativePluginChannel nativePluginChannel, String pluginCode, String versionCode) throws Throwable;

    IPluginHandler getPluginHandler(INativePluginChannel nativePluginChannel, String pluginCode) throws Throwable;

    void snapshotPlugin(INativePluginChannel nativePluginChannel, String pluginCode, EntryInfo.Engine engine,
                        String snapshotUrl, ICallbackContext callbackContext) throws Throwable;
}
