package com.quaviro.nativeplugin.plugins;

import android.content.Intent;

import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.EntryInfoData;
import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.nativeplugin.hostlayout.TabHostActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens several entries as the tabs of one screen (TabHostActivity).
 */
public class HostLayoutPlugin extends PluginHandlerAbstract {

    public HostLayoutPlugin(INativePluginChannel nativePluginChannel) {
        super(nativePluginChannel);
    }

    /**
     * Params: "tabs", a list of {tabKey, tabText, engine, entryPoint, bundlePath, arguments}; an
     * entry without an engine takes the current page's.
     */
    @NativeMethod(uiThread = true)
    public void startTabs(Map<String, Object> params, ICallbackContext callbackContext) {
        EntryInfo origin = EntryInfoData.get(nativePluginChannel);
        ArrayList<Map<String, Object>> tabs = new ArrayList<>();
        for (Map<String, Object> tab : (List<Map<String, Object>>) params.get("tabs")) {
            Map<String, Object> entry = new HashMap<>(tab);
            if (entry.get("engine") == null && origin != null) {
                entry.put("engine", origin.getEngine().name());
            }
            HashMap<String, Object> item = new HashMap<>();
            item.put("tabKey", tab.get("tabKey"));
            item.put("tabText", tab.get("tabText"));
            item.put("entryInfo", EntryInfo.parseMap(origin, entry));
            tabs.add(item);
        }
        Intent intent = new Intent(getContext(), TabHostActivity.class);
        intent.putExtra("tabs", (Serializable) tabs);
        getActivity().startActivity(intent);
        callbackContext.success();
    }
}
