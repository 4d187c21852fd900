/*
 * Exposes one media action: getDuration reads "filePath" from the request map, asks
 * MediaDurationMeasurer for the duration, and returns it as an int.
 */
package com.quaviro.nativeplugin.plugins;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.utils.MediaDurationMeasurer;

import java.util.Map;

public class MediaPlugin extends PluginHandlerAbstract {
    public static final String PLUGIN_CODE = "media";

    public MediaPlugin(INativePluginChannel nativePluginChannel){
        super(nativePluginChannel);
    }


    @NativeMethod
    public void getDuration(Map<String,Object> obj,ICallbackContext callbackContext) throws Exception {
        String filePath = (String)obj.get("filePath");
        // Exceptions from the measurer propagate out of the method and never reach
        // callbackContext.error.
        int duration = MediaDurationMeasurer.getDuration(filePath);
        callbackContext.success(duration);
    }
}
