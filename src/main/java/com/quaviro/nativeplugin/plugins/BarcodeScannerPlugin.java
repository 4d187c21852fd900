package com.quaviro.nativeplugin.plugins;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.CaptureActivity;
import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;

import java.util.Map;

/**
 * The code scanner of light apps (plugin "barcodeScanner"): scan opens the app's scanner and hands
 * back the text of the code it read, or "cancel".
 */
public class BarcodeScannerPlugin extends PluginHandlerAbstract {
    public static final String PLUGIN_CODE = "barcodeScanner";

    public BarcodeScannerPlugin(INativePluginChannel nativePluginChannel) {
        super(nativePluginChannel);
    }

    @NativeMethod(uiThread = true)
    public void scan(Map<String, Object> params, ICallbackContext callbackContext) {
        addActivityResultIntercept((requestCode, resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) callbackContext.success(data.getStringExtra("result"));
            else callbackContext.error("cancel");
        });
        getActivity().startActivityForResult(new Intent(getActivity(), CaptureActivity.class), 0);
    }
}
