/*
 * Passes the first argument, read as a string, to the "setOrientation" action of the
 * "screenRotation" channel under the key "type". The value is not checked here.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova;

import com.quaviro.cordova260.nativeplugin.mapping.PluginMappingBase;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.api.CallbackContext;
import org.json.JSONArray;

public class RotationPlugin extends PluginMappingBase{

	public void setRotation(final JSONArray args, CallbackContext callbackContext) throws Throwable{
		final Map<String, Object> maps = new HashMap<String, Object>();
		String type = args.getString(0);
		maps.put("type", type);
		executeChannel("screenRotation", "setOrientation", maps, callbackContext);
	}
	
}
