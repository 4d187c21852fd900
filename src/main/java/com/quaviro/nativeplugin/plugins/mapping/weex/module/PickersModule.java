/*
 * Forwards Weex picker calls. Date and time picks both go to the native "picker" channel's
 * pickDate action, while pick hands off to Weex's own WXPickersModule.
 */
package com.quaviro.nativeplugin.plugins.mapping.weex.module;

import com.quaviro.nativeplugin.plugins.PickerPlugin;
import com.quaviro.weex.nativeplugin.mapping.ModuleMappingBase;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.appfram.pickers.WXPickersModule;
import com.taobao.weex.bridge.JSCallback;

import java.util.Date;
import java.util.Map;

public class PickersModule extends ModuleMappingBase {

    @JSMethod(uiThread = true)
    public void pickDate(Map<String, String> options, JSCallback callback) throws Throwable {
        executeChannel("picker", "pickDate", options, callback, null);
    }

    @JSMethod(uiThread = true)
    public void pickTime(Map<String, String> options, JSCallback callback) throws Throwable {
        // pickTime turns the request into a date pick fixed to the HH:mm format. value is parsed
        // and rewritten with that pattern, or set to the current time when empty, and title gets a
        // default. options must be mutable, because these values are written back into it.
        String value = options.get("value");
        String color = options.get("color");
        String title = options.get("title");

        options.put("format", "HH:mm");

        Date current = new Date();
        if (value != null && value.length() > 0) {
            current = PickerPlugin.stringToDate(value, "HH:mm");
        }
        options.put("value", PickerPlugin.dateToString(current, "HH:mm"));

        if (title == null) {
            title = "选择时间";
        }
        options.put("title", title);

        executeChannel("picker", "pickDate", options, callback, null);
    }

    /**
     * Delegates to the Weex built-in pickers module.
     *
     * @param options picker options
     * @param callback js callback
     */
    @JSMethod(uiThread = true)
    public void pick(Map<String, Object> options, JSCallback callback) {
        // The fresh WXPickersModule is given this module's Weex instance before use, so it works
        // against the same page.
        WXPickersModule module = new WXPickersModule();
        module.mWXSDKInstance = this.mWXSDKInstance;
        module.pick(options, callback);
    }
}
