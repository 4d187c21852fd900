/*
 * Maps phone calls from Cordova onto actions of the "phone" channel: sms goes to "sendMessage" and
 * dial to "call". Each packs its positional string arguments into a map with named keys.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova;

import com.quaviro.cordova260.nativeplugin.mapping.PluginMappingBase;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.api.CallbackContext;
import org.json.JSONArray;

public class PhonePlugin extends PluginMappingBase{
	
	private static final String PLUGIN_CODE = "phone";

	public void sms(JSONArray args, CallbackContext callbackContext)
			throws Throwable {
		final Map<String, Object> maps = new HashMap<>();
		maps.put("phoneNum", args.getString(0));
		maps.put("content", args.getString(1));
		executeChannel(PLUGIN_CODE, "sendMessage", maps, callbackContext);
	}

	public void dial(JSONArray args, CallbackContext callbackContext)
			throws Throwable {
		final Map<String, Object> maps = new HashMap<>();
		maps.put("phoneNum", args.getString(0));
		executeChannel(PLUGIN_CODE, "call", maps, callbackContext);
	}


    public void getMacAddress(final JSONArray args, final CallbackContext callbackContext) throws Throwable{
	    // Unlike the methods above, this passes the raw argument array to the "device" channel
	    // instead of a map.
	    executeChannel("device", "getMacAddress", args, callbackContext);
    }
}
