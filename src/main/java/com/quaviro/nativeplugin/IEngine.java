package com.quaviro.nativeplugin;

import android.app.Application;
import android.content.Context;

import com.quaviro.nativeplugin.activity.IHostFragment;
import com.quaviro.nativeplugin.service.IService;
import com.quaviro.utils.activity.IActivityResultActionManager;

/**
 * Contract for each engine kind: it reports its type, creates its service and host fragment for an
 * entry, and handles debug mode and app initialization.
 */
public interface IEngine {
    EntryInfo.Engine getEngineType();

    IService createEngineService();

    IHostFragment createEngineFragment(EntryInfo entryInfo);

    void openDebugMode(Context context, IActivityResultActionManager activityResultActionManager);

    void initialize(Application app);
}
