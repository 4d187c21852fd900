package com.quaviro.nativeplugin.plugins;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;

import java.util.Map;

/**
 * The soft keyboard over the page (plugin "keyboardVisibility"): hideKeyboard closes it.
 */
public class KeyboardVisibilityPlugin extends PluginHandlerAbstract {
    public static final String PLUGIN_CODE = "keyboardVisibility";

    public KeyboardVisibilityPlugin(INativePluginChannel nativePluginChannel) {
        super(nativePluginChannel);
    }

    @NativeMethod(uiThread = true)
    public void hideKeyboard(Map<String, Object> params, ICallbackContext callbackContext) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        callbackContext.success();
    }
}
