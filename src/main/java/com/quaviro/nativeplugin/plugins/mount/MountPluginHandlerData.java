/*
 * Caches mounted plugin handlers in a channel's data provider, as one map from plugin code to
 * handler stored under a single key. Later lookups on the same provider reuse a handler instead of
 * building a new one. The channel overloads only fetch the provider and delegate.
 */
package com.quaviro.nativeplugin.plugins.mount;

import com.quaviro.nativeplugin.IDataProvider;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.nativeplugin.plugins.IPluginHandler;

import java.util.HashMap;
import java.util.Map;

public class MountPluginHandlerData {

    /**
     * The value under this key must be a map of code to handler, because both reads cast it to
     * that type.
     */
    public static final String MOUNT_PLUGINS_KEY = "__MountPlugins";

    /**
     * 读取一个挂载后的插件
     */
    public static IPluginHandler get(INativePluginChannel nativePluginChannel, String pluginCode) {

        return get(nativePluginChannel.getDataProvider(), pluginCode);
    }

    /**
     * 存入插件
     */
    public static void put(INativePluginChannel nativePluginChannel, String pluginCode, IPluginHandler pluginHandler) {
        put(nativePluginChannel.getDataProvider(), pluginCode, pluginHandler);
    }

    /**
     * 读取一个挂载后的插件
     */
    public static IPluginHandler get(IDataProvider dataProvider, String pluginCode) {
        Map<String, IPluginHandler> handlers =
                (Map<String, IPluginHandler>) dataProvider.get(MOUNT_PLUGINS_KEY);
        // A provider with no map yet has nothing mounted, so it returns null just like an unknown
        // code.
        if (handlers == null) {
            return null;
        }

        return handlers.get(pluginCode);
    }

    /**
     * 存入插件
     */
    public static void put(IDataProvider dataProvider, String pluginCode, IPluginHandler pluginHandler) {
        Map<String, IPluginHandler> handlers =
                (Map<String, IPluginHandler>) dataProvider.get(MOUNT_PLUGINS_KEY);
        // The map is created on the first put and stored before the entry is added, so later puts
        // change the same map in place.
        if (handlers == null) {

            handlers = new HashMap<>();
            dataProvider.put(MOUNT_PLUGINS_KEY, handlers);
        }
        // A second put for the same code replaces the earlier handler; the snapshot path relies on
        // this to override a mounted plugin.
        handlers.put(pluginCode, pluginHandler);
    }
}
