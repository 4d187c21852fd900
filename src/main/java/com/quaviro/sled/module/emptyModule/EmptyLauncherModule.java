/*
 * setup() creates an EmptyLauncherApi and passes it to ModuleApiManager.setLauncherApi; the
 * config-change and logout callbacks are empty and keep it unchanged.
 */
package com.quaviro.sled.module.emptyModule;

import com.quaviro.sled.module.IModule;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.module.empty.EmptyLauncherApi;

public class EmptyLauncherModule implements IModule {
    @Override
    public void setup() {
        ModuleApiManager.setLauncherApi(new EmptyLauncherApi());
    }

    @Override
    public void onServerConfigChanged() {

    }

    @Override
    public void logout() {

    }
}
