/*
 * Requests a location fix through one of two channel plugins chosen by a type string. With no type
 * given, it uses the "baidu" plugin when that plugin is registered and "gps" otherwise.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova;

import android.text.TextUtils;

import com.quaviro.cordova260.nativeplugin.mapping.PluginMappingBase;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.api.CallbackContext;
import org.json.JSONArray;

public class LocationPlugin extends PluginMappingBase {

    private static final String PLUGIN_CODE = "location";
    private static final String BAIDU_PLUGIN_CODE = "baiduLocationPlugin";

    public void location(JSONArray args, CallbackContext callbackContext) throws Throwable {
        Map<String, Object> maps = new HashMap<>();

        String type = null;

        if (args.length() >= 1) {
            type = args.getString(0);
        }

        // An absent or empty args[0] lets registration decide; a null from
        // tryRequirePluginByRegistMap means BAIDU_PLUGIN_CODE is not available.
        if (TextUtils.isEmpty(type)) {
            if (getNativePluginChannel().getNativePluginManager().tryRequirePluginByRegistMap(BAIDU_PLUGIN_CODE) == null)
                type = "gps";
            else
                type = "baidu";
        }

        maps.put("type", type);

        // Any type other than "baidu", such as "gps", goes to the "location" plugin, and the type
        // is passed along.
        String pluginCode = "baidu".equals(type) ? BAIDU_PLUGIN_CODE : PLUGIN_CODE;

        executeChannel(pluginCode, "getLocation", maps, callbackContext);
    }
}
