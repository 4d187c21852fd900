/*
 * Exposes one native media operation to the plugin channel: toOpus passes the input and output
 * strings from the parameter map to MediaJNI.amrToOpus, and reports success once that call
 * returns.
 */
package bingo.link.appcontainer.plugins;

import com.quaviro.mynative.MediaJNI;
import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.nativeplugin.plugins.PluginHandlerAbstract;

import java.util.Map;

public class MediaPlugin extends PluginHandlerAbstract {
    public final static String PLUGIN_CODE = "media";

    public MediaPlugin(INativePluginChannel nativePluginChannel) {
        super(nativePluginChannel);
    }

    @NativeMethod
    public void toOpus(Map paramsMap, ICallbackContext callbackContext) throws Throwable {
        // Both values reach the native call as given, null included; if amrToOpus throws, success
        // is not sent and the throwable propagates.
        String input = (String)paramsMap.get("input");
        String output = (String)paramsMap.get("output");

        MediaJNI.amrToOpus(input, output);
        callbackContext.success();
    }
}
