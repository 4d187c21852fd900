/*
 * Maps key-value storage calls onto the native "storage" channel. Each method copies its
 * positional arguments into named map keys, and an optional trailing argument names the
 * shared-preferences store. A call missing its required arguments ends with an empty-string
 * success and never reaches the channel.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova;

import com.quaviro.cordova260.nativeplugin.mapping.PluginMappingBase;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.api.CallbackContext;
import org.json.JSONArray;

public class SettingPlugin extends PluginMappingBase{
	
	private final String STORAGE_PLUGIN_CODE = "storage";
	
	public void set(JSONArray args, CallbackContext callbackContext) throws Throwable{
		// With fewer than two arguments the call succeeds with "" and stores nothing.
		if (args == null||args.length()<2) {
			callbackContext.success("");
			return;
		}
		String key = args.getString(0);
		// Read with get, not getString, so numbers and booleans reach the channel with their JSON
		// type.
		Object value = args.get(1);
		String sharePreName = null;
		if (args.length()>=3) {
			sharePreName = args.getString(2);
		}
		final Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("storage_key", key);
		maps.put("storage_value", value);
		// This key is put even when its value is null, whereas get, load and remove leave it out
		// when no store name is given.
		maps.put("shared_pre_name", sharePreName);
		
		executeChannel(STORAGE_PLUGIN_CODE, "saveSharedPref", maps, callbackContext);
	}
	
	public void get(JSONArray args, CallbackContext callbackContext) throws Throwable{
		if (args == null || args.length()<1) {
			callbackContext.success("");
			return;
		}
		final Map<String, Object> maps = new HashMap<String, Object>();
		String key = args.getString(0);
		maps.put("storage_key", key);
		if (args.length()>=2) {
			// The default value is coerced to a string, unlike the stored value in set.
			String defauleValue = args.getString(1);
			maps.put("storage_default_value", defauleValue);
		}
		if (args.length() >= 3) {
			maps.put("shared_pre_name", args.getString(2));
		}
		executeChannel(STORAGE_PLUGIN_CODE, "getSharedPref", maps, callbackContext);
	}
	
	public void load(JSONArray args, CallbackContext callbackContext) throws Throwable{
		Map<String, Object> maps = new HashMap<>();
		if(args != null && args.length()>=1){
			maps.put("shared_pre_name", args.getString(0));
		}
		executeChannel(STORAGE_PLUGIN_CODE, "loadAllSharedPrefData", maps, callbackContext);
	}

	public void remove(JSONArray args, CallbackContext callbackContext) throws Throwable{
		if(args == null || args.length()<1){
			callbackContext.success("");
			return;
		}
		Map<String, Object> maps = new HashMap<>();
		maps.put("storage_key", args.getString(0));
		if(args.length()>=2){
			maps.put("shared_pre_name", args.getString(1));
		}
		executeChannel(STORAGE_PLUGIN_CODE, "removeSharedPrefData", maps, callbackContext);
	}
}
