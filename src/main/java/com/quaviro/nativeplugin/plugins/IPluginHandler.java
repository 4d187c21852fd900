package com.quaviro.nativeplugin.plugins;

import com.quaviro.nativeplugin.channel.ICallbackContext;

/**
 * A native plugin: runs a page's action and is destroyed with the page.
 */
public interface IPluginHandler {
    void exec(String action, Object params, ICallbackContext callbackContext) throws Throwable;

    void destroy();
}
