package com.quaviro.nativeplugin.plugins;

import android.util.Base64;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;

import java.util.List;
import java.util.Map;

/**
 * Conversions for light apps (plugin "convert"): byteToBase64 answers the Base64 of the bytes (numbers)
 * listed under "bytes".
 */
public class ConvertPlugin extends PluginHandlerAbstract {
    public static final String PLUGIN_CODE = "convert";

    public ConvertPlugin(INativePluginChannel nativePluginChannel) {
        super(nativePluginChannel);
    }

    @NativeMethod
    public void byteToBase64(Map<String, Object> params, ICallbackContext callbackContext) {
        List<?> list = (List<?>) params.get("bytes");
        byte[] bytes = new byte[list.size()];
        for (int i = 0; i < bytes.length; i++) bytes[i] = ((Number) list.get(i)).byteValue();
        callbackContext.success(Base64.encodeToString(bytes, Base64.NO_WRAP));
    }
}
