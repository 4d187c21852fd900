/*
 * Starts or stops NativePluginService by sending it an explicit intent whose action is "START" or
 * "STOP" and whose "entryInfo" extra holds an EntryInfo parsed from the call parameters. Both
 * methods report success once the intent is handed over, before the service has acted on it.
 */
package com.quaviro.nativeplugin.plugins;

import android.content.Intent;

import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.nativeplugin.service.NativePluginService;

import java.util.Map;

public class ServicePlugin extends PluginHandlerAbstract {
	public static final String PLUGIN_CODE="service";

	public ServicePlugin(final INativePluginChannel nativePluginChannel) {
		super(nativePluginChannel);
	}

	@NativeMethod
	public void start(Map<String,Object> p,ICallbackContext callbackContext){
		EntryInfo entryInfo=EntryInfo.parseMap(null,p);
		Intent intent = new Intent(getContext(), NativePluginService.class);
		// Limits delivery to this app's own package.
		intent.setPackage(getContext().getPackageName());
		intent.setAction("START");
		intent.putExtra("entryInfo",entryInfo);
		getContext().startService(intent);
		// Success means only that the intent was dispatched.
		callbackContext.success();
	}

	@NativeMethod
	public void stop(Map<String,Object> p,ICallbackContext callbackContext){
		EntryInfo entryInfo=EntryInfo.parseMap(null,p);
		Intent intent = new Intent(getContext(), NativePluginService.class);
		intent.setPackage(getContext().getPackageName());
		intent.setAction("STOP");
		intent.putExtra("entryInfo",entryInfo);
		// Stopping also goes through startService, so the service receives the "STOP" action in
		// its start handling instead of being stopped with stopService.
		getContext().startService(intent);
		callbackContext.success();
	}
}
