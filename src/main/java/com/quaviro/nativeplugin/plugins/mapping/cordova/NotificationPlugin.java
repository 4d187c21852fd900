/*
 * Posts and cancels notifications through the "notification" channel, turning positional page
 * arguments into the named parameters it takes.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova;

import com.quaviro.cordova260.nativeplugin.mapping.PluginMappingBase;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.api.CallbackContext;
import org.json.JSONArray;

public class NotificationPlugin extends PluginMappingBase {

    private static final String PLUGIN_CODE = "notification";

    public void notify(JSONArray args, CallbackContext callbackContext) throws Throwable {

        Map<String, Object> params = new HashMap<>();
        params.put("contentTitle", args.getString(0));
        params.put("contentText", args.getString(1));
        // Positions 0 to 5 are required except 3, which is read only when cancelAuto is true, e.g.
        // [title, text, false, null, action, {}] is accepted.
        boolean cancelAuto = args.getBoolean(2);
        params.put("cancelAuto", cancelAuto);
        if (cancelAuto) {
            params.put("disappearTime", args.getLong(3));
        }
        params.put("clickAction", args.getString(4));
        // clickActionParams is sent as a JSON string, not as an object.
        params.put("clickActionParams", args.getJSONObject(5).toString());

        // channelId and channelName are optional trailing entries at 6 and 7.
        if (args.length() >= 7) {
            params.put("channelId", args.getString(6));
        }

        if (args.length() >= 8) {
            params.put("channelName", args.getString(7));
        }

        executeChannel(PLUGIN_CODE, "notify", params, callbackContext);
    }


    /**
     * 通过ID 删除一个通知
     * @param args
     * @param callbackContext
     * @throws Throwable
     */
    public void delNotification(JSONArray args, CallbackContext callbackContext) throws Throwable {
        Map<String, Integer> params = new HashMap<>();

        // Without an id the params map is empty, and the cancel call is still made.
        if (args.length() >= 1) {
            params.put("id", args.getInt(0));
        }

        executeChannel(PLUGIN_CODE, "cancel", params, callbackContext);
    }

}
