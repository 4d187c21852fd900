package com.quaviro.nativeplugin.mainentry;

import com.quaviro.AppContainer;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.IEngine;
import com.quaviro.nativeplugin.activity.IHostFragment;

/**
 * Makes the host fragment of an entry through the engine the entry names.
 */
public class EngineFragmentFactory {
    private static final EngineFragmentFactory instance = new EngineFragmentFactory();

    public static EngineFragmentFactory getInstance() {
        return instance;
    }

    public IHostFragment create(EntryInfo entryInfo) {
        IEngine engine = AppContainer.instance.getEngineImpl(entryInfo.getEngine());
        if (engine == null) {
            throw new IllegalStateException("engine not available: " + entryInfo.getEngine());
        }
        return engine.createEngineFragment(entryInfo);
    }
}
