package com.quaviro.nativeplugin.plugins;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.sled.view.ProgressDialog;
import com.quaviro.utils.MapUtil;

import java.util.Map;

/**
 * The page's loading dialog (plugin "dialog"): showLoading shows the app's busy dialog with the message,
 * hideLoading closes it.
 */
public class DialogPlugin extends PluginHandlerAbstract {
    public static final String PLUGIN_CODE = "dialog";

    protected ProgressDialog loading;

    public DialogPlugin(INativePluginChannel nativePluginChannel) {
        super(nativePluginChannel);
    }

    /** The app's busy dialog has no title: the message shows. */
    @NativeMethod(uiThread = true)
    public void showLoading(Map<String, Object> params, ICallbackContext callbackContext) {
        if (loading == null) loading = new ProgressDialog(getActivity());
        loading.setMessage((String) MapUtil.getOrDefault(params, "message", ""));
        loading.setCancelable((boolean) MapUtil.getOrDefault(params, "isCancelAble", true));
        loading.show();
        callbackContext.success();
    }

    @NativeMethod(uiThread = true)
    public void hideLoading(Map<String, Object> params, ICallbackContext callbackContext) {
        if (loading != null) loading.dismiss();
        callbackContext.success();
    }
}
