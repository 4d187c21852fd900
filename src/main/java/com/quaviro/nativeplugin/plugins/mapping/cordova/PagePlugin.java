/*
 * Carries page navigation between a Cordova page, the native channel and the hosting activity.
 * loadUrl asks "mainEntry" to start a page. When the opened page calls back with a script, that
 * script is returned as the "callbackJs" extra with RESULT_OK, and the intercept registered by
 * loadUrl runs it in the opener's web view. getCurrentUri and refresh use the web view on the main
 * thread.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.quaviro.cordova260.nativeplugin.mapping.PluginMappingBase;
import com.quaviro.json.JsonUtil;
import com.quaviro.nativeplugin.activity.result.IActivityResultIntercept;
import com.quaviro.utils.MainThreadUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.api.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class PagePlugin extends PluginMappingBase{
	
	/**
	 * Set by the first loadUrl and then kept, so one intercept serves every page this plugin
	 * opens.
	 */
	private IActivityResultIntercept resultIntercept;
	
	public void loadUrl(JSONArray args, final CallbackContext callbackContext) throws Throwable{
		final JSONObject params = args.getJSONObject(0);
		String url = params.getString("url");
		final JSONObject paramsJson = JsonUtil.getJSONObject(params, "params");
		
		// Stays null when the call has no "params" object, so "arguments" is sent as null, not as
		// an empty map.
		Map<String, Object> arguments = null;
		if(paramsJson != null){
			arguments = new HashMap<String, Object>();
			Iterator<String> keys = paramsJson.keys();
			while(keys.hasNext()){
				String key = keys.next();
				arguments.put(key, paramsJson.get(key));
			}
		}
		Map<String, Object> rawParams = new HashMap<String, Object>();
		rawParams.put("engine", "cordova260");
		rawParams.put("entryPoint", url);
		rawParams.put("arguments", arguments);
		executeChannel("mainEntry", "start", rawParams, callbackContext);
		
		// Runs the script handed back by the opened page when it finishes with RESULT_OK
		if(resultIntercept != null){
			// An earlier call already registered the intercept; registering again would add a
			// second intercept for the same results.
			return;
		}
		resultIntercept = new IActivityResultIntercept() {
			public void onActivityResult(int requestCode, int resultCode,
					Intent data) {
				if(resultCode == Activity.RESULT_OK && data != null){
					String callbackJs = data.getStringExtra("callbackJs");
					if(TextUtils.isEmpty(callbackJs)){
						return;
					}
					webView.sendJavascript(callbackJs);
					// Runs after the returned script and assigns a fresh random value on every
					// result.
					webView.sendJavascript("window.callbackWakeUp="+Math.random());
				}
			}
		};
		getNativePluginChannel().addActivityResultIntercept(resultIntercept);
	}
	
	public void getPageParams(JSONArray args, CallbackContext callbackContext){
		executeChannel("mainEntry", "getArguments", null, callbackContext);
	}
	
	public void back(JSONArray args, CallbackContext callbackContext){
		Activity activity = getNativePluginChannel().getActivity();
		String callbackJs = JsonUtil.getString(args, 0);
		// With no script, no result is set, so the opener's intercept runs nothing.
		if(!TextUtils.isEmpty(callbackJs)){
			Intent data = new Intent();
			data.putExtra("callbackJs", callbackJs);
			activity.setResult(Activity.RESULT_OK, data);
		}
		activity.finish();
	}
	
	public void getCurrentUri(JSONArray args, final CallbackContext callbackContext){
		MainThreadUtil.runOnMainThread(new Runnable() {
			
			public void run() {
				callbackContext.success(webView.getUrl());
			}
		});
	}
	
	public void refresh(JSONArray args, CallbackContext callbackContext){
		MainThreadUtil.runOnMainThread(new Runnable() {
			
			public void run() {
				webView.reload();
			}
		});
	}
}
