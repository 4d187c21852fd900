/*
 * Shows a short toast with a message and a top, center or bottom position taken from the
 * parameters.
 */
package com.quaviro.nativeplugin.plugins;

import android.view.Gravity;
import android.widget.Toast;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.sled.util.Util;

import java.util.Map;

public class ToastPlugin extends PluginHandlerAbstract {
	public static final String PLUGIN_CODE="toast";

	public ToastPlugin(INativePluginChannel nativePluginChannel) {
		super(nativePluginChannel);
	}
	
	/**
	 * uiThread=true makes exec post this call to the main thread when it arrives from another
	 * thread, because toasts are created on the main looper.
	 */
	@NativeMethod(uiThread=true)
	public void show(final Map<String, Object> p, ICallbackContext callbackContext){
		String message=(String) p.get("message");
		String gravityStr=Util.getMapValue(p,"gravity","");
		int gravity;
		// gravity defaults to an empty string, so any value other than top or center, including
		// none at all, puts the toast at the bottom.
		switch (gravityStr){
			case "top":
				gravity=Gravity.TOP;
			break;
			case "center":
				gravity=Gravity.CENTER;
			break;
			default:
				gravity=Gravity.BOTTOM;
			break;
		}

        Toast toast=Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
        // Keeps the toast's default offsets and changes only its gravity.
        toast.setGravity(gravity,toast.getXOffset(),toast.getYOffset());
        toast.show();
	}
}
