/*
 * Extends the engine entry description with the app model it was built for, so code holding only a
 * plugin channel can find which app it serves.
 */
package com.quaviro.app;

import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.EntryInfoData;
import com.quaviro.nativeplugin.channel.INativePluginChannel;

public class AppEntryInfo extends EntryInfo {

    //app模型
    protected IAppModel appModel;

    public IAppModel getAppModel() {
        return appModel;
    }

    public void setAppModel(IAppModel appModel) {
        this.appModel = appModel;
    }

    @Override
    public EntryInfo inherit() {
        // Copies only the engine and the app model; entry point, bundle path and arguments are not
        // carried over here.
        AppEntryInfo newEntry = new AppEntryInfo();
        newEntry.setEngine(engine);
        newEntry.setAppModel(appModel);
        return newEntry;
    }

    /**
     * 从通道中获取APP模型
     */
    public static IAppModel getAppModelFromChannel(INativePluginChannel channel) {
        IAppModel appModel = null;
        // Yields null when the channel has no entry or its entry is not an AppEntryInfo.
        EntryInfo entryInfo = EntryInfoData.get(channel);
        if (entryInfo instanceof AppEntryInfo) {
            AppEntryInfo appEntryInfo = (AppEntryInfo) entryInfo;
            appModel = appEntryInfo.getAppModel();
        }
        return appModel;
    }
}
