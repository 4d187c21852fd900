/*
 * Gives the channel two stores. The first is an in-memory map shared by every StoragePlugin
 * instance, written by setVariable and read by getVariable. The second is SharedPreferences files
 * picked by an optional name and read or written as strings. Parameter keys are the STORAGE_* and
 * SHARED_PRE_NAME constants.
 */
package com.quaviro.nativeplugin.plugins;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 存储
 */
public class StoragePlugin extends PluginHandlerAbstract {
	public static final String SHARED_PRE_NAME="shared_pre_name";
    public static final String STORAGE_KEY = "storage_key";
    public static final String STORAGE_VALUE = "storage_value";
    public static final String STORAGE_DEFAULT_VALUE = "storage_default_value";
	/**
	 * Static, so variables outlive any single plugin instance and last until the process ends; a
	 * plain HashMap with no synchronization.
	 */
	private final static Map<String, Object> runtimeVariable = new HashMap<>();
	
	public StoragePlugin(INativePluginChannel nativePluginChannel) {
		super(nativePluginChannel);
	}

	@NativeMethod
	public void setVariable(final Map<String, Object> p,ICallbackContext callbackContext){
		// Every entry of the parameter map is stored, so {a:1,b:2} sets two variables and
		// overwrites any earlier values under those keys.
		runtimeVariable.putAll(p);
		callbackContext.success(true);
	}
	
	@NativeMethod
	public void getVariable(final Map<String, Object> p,ICallbackContext callbackContext){
		String varKey=null;
		if(!p.containsKey(STORAGE_KEY)){
			varKey=null;
		}else{
			varKey=(String) p.get(STORAGE_KEY);
		}
		// A missing or empty key is an error. An unknown key succeeds with an empty string, so
		// callers cannot tell it apart from a stored empty string.
		if(TextUtils.isEmpty(varKey)){
			callbackContext.error();
		}else if(runtimeVariable.containsKey(varKey)){
			callbackContext.success(runtimeVariable.get(varKey));
		}else{
			callbackContext.success("");
		}
	}
	
	@NativeMethod
	public void saveSharedPref(final Map<String, Object> p, ICallbackContext callbackContext){
		String key=(String) p.get(STORAGE_KEY);
		String value=(String) p.get(STORAGE_VALUE);
		String spName=(String) p.get(SHARED_PRE_NAME);
		SharedPreferences sharedPreferences=getSharedPreferences(spName);
        // commit writes synchronously and returns whether the write succeeded, and that boolean is
        // the result. A non-String value fails the cast above and is reported by execMethod.
        callbackContext.success(sharedPreferences.edit().putString(key,value).commit());
	}
	
	@NativeMethod
	public void getSharedPref(final Map<String, Object> p, ICallbackContext callbackContext){
		String key=(String) p.get(STORAGE_KEY);
		String defauleValue=(String) p.get(STORAGE_DEFAULT_VALUE);
		String spName=(String) p.get(SHARED_PRE_NAME);
		SharedPreferences sharedPreferences=getSharedPreferences(spName);
		// Returns defauleValue, which may be null, when the key is absent.
		String value=sharedPreferences.getString(key,defauleValue);
		callbackContext.success(value);
	}
	
	@NativeMethod
	public void loadAllSharedPrefData(final Map<String, Object> p, ICallbackContext callbackContext){
		String spName=(String) p.get(SHARED_PRE_NAME);
		SharedPreferences sharedPreferences=getSharedPreferences(spName);
		Map<String,Object> result=new HashMap<>();

		Map<String, ?> prefs =  sharedPreferences.getAll();
		Iterator it =prefs.entrySet().iterator();  
		while(it.hasNext()){  
			Map.Entry pairs = (Map.Entry)it.next();
			// Every stored value is returned in its string form, so an int 5 comes back as "5".
			result.put(pairs.getKey().toString(),pairs.getValue().toString());
		}
		callbackContext.success(result);
	}
	
	@NativeMethod
	public void removeSharedPrefData(final Map<String, Object> p, ICallbackContext callbackContext){
		String spName=(String) p.get(SHARED_PRE_NAME);
		String key=(String) p.get(STORAGE_KEY);
		SharedPreferences sharedPreferences=getSharedPreferences(spName);
        callbackContext.success(sharedPreferences.edit().remove(key).commit());
	}

	private SharedPreferences getSharedPreferences(String spName){
		SharedPreferences sharedPreferences=null;
		// A named file is opened in private mode through the Activity; a null or empty name falls
		// back to the context's default preferences.
		if(!TextUtils.isEmpty(spName)){
			sharedPreferences=getActivity().getSharedPreferences(spName,Context.MODE_PRIVATE);
		}else{
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		}
		return sharedPreferences;
	}
}
