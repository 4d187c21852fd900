/*
 * setup() passes a new EmptyScheduleApi to ModuleApiManager.setScheduleApi;
 * onServerConfigChanged() and logout() do nothing, so that registration stays in place.
 */
package com.quaviro.sled.module.emptyModule;

import com.quaviro.sled.module.IModule;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.module.empty.EmptyScheduleApi;

public class EmptyScheduleModule implements IModule {
    @Override
    public void setup() {
        ModuleApiManager.setScheduleApi(new EmptyScheduleApi());
    }

    @Override
    public void onServerConfigChanged() {

    }

    @Override
    public void logout() {

    }
}
