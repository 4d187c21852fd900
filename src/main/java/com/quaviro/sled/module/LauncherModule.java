/*
 * Setup registers a new LauncherApi with ModuleApiManager; config-change and logout hooks do
 * nothing.
 */
package com.quaviro.sled.module;

public class LauncherModule implements IModule {
    @Override
    public void setup() {
        ModuleApiManager.setLauncherApi(new LauncherApi());
    }

    @Override
    public void onServerConfigChanged() {

    }

    @Override
    public void logout() {

    }
}
