package com.quaviro.nativeplugin;

import com.quaviro.nativeplugin.channel.INativePluginChannel;

/**
 * Stores an EntryInfo in a channel's data provider under one fixed key.
 */
public class EntryInfoData {
    /**
     * Every reader and writer shares this key, so each data provider holds at most one entry.
     */
    public static final String KEY_ENTRY_INFO = "__EntryInfo";

    public static EntryInfo get(INativePluginChannel nativePluginChannel) {
        IDataProvider eventDataProvider = nativePluginChannel.getDataProvider();
        return get(eventDataProvider);
    }

    public static void put(INativePluginChannel nativePluginChannel, EntryInfo entryInfo) {
        IDataProvider dataProvider = nativePluginChannel.getDataProvider();
        put(dataProvider, entryInfo);
    }

    public static EntryInfo get(IDataProvider dataProvider) {
        // Returns null when nothing has been stored. A value of another type under this key throws
        // ClassCastException.
        return (EntryInfo) dataProvider.get(KEY_ENTRY_INFO);
    }

    public static void put(IDataProvider dataProvider, EntryInfo entryInfo) {
        dataProvider.put(KEY_ENTRY_INFO, entryInfo);
    }

}
