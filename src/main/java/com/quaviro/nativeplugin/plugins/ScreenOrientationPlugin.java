/*
 * Maps the "type" parameter onto an Android requested orientation for the host activity, reporting
 * success through the callback or an error for any value other than "landscape", "portrait" or
 * "user".
 */
package com.quaviro.nativeplugin.plugins;

import android.content.pm.ActivityInfo;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;

import java.util.Map;

public class ScreenOrientationPlugin extends PluginHandlerAbstract {
	public static final String PLUGIN_CODE="screenRotation";

	public ScreenOrientationPlugin(INativePluginChannel nativePluginChannel) {
		super(nativePluginChannel);
	}

	/**
	 * 设置屏幕方向
	 */
	@NativeMethod
	public void setOrientation(Map<String,Object> p,ICallbackContext callbackContext){
		// A missing "type" leaves orientation null, and switching on a null String throws
		// NullPointerException before any callback runs.
		String orientation=(String) p.get("type");
		switch (orientation){
			//强制横屏
			case "landscape":
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
			//强制竖屏
			case "portrait":
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
			//用户自身设置
			case "user":
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			break;
			// Returning here keeps the error from being followed by a success callback.
			default:
				callbackContext.error("unknown type!");
				return;
		}
		callbackContext.success();
	}
}
