/*
 * Forwards register and pay calls unchanged to the native "pay" channel, using the first
 * argument's JSON object as parameters. getJSONObject throws before anything is sent if that
 * argument is missing or not an object.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova;

import com.quaviro.cordova260.nativeplugin.mapping.PluginMappingBase;

import org.apache.cordova.api.CallbackContext;
import org.json.JSONArray;

public class PayPlugin extends PluginMappingBase {

    private static final String PLUGIN_CODE = "pay";

    public void register(JSONArray args, CallbackContext callbackContext) throws Throwable{
        executeChannel(PLUGIN_CODE, "register", args.getJSONObject(0), callbackContext);
    }

    public void pay(JSONArray args, CallbackContext callbackContext) throws Throwable {
        executeChannel(PLUGIN_CODE, "pay", args.getJSONObject(0), callbackContext);
    }

}
