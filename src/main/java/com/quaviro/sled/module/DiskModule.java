/*
 * Registers DiskApi with ModuleApiManager on setup; config changes and logout do nothing.
 */
package com.quaviro.sled.module;

public class DiskModule implements IModule{
    @Override
    public void setup() {
        ModuleApiManager.setDiskApi(new DiskApi());
    }

    @Override
    public void onServerConfigChanged() {
    }

    @Override
    public void logout() {
    }
}
