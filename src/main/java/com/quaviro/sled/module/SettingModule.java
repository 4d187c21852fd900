/*
 * On setup, registers a SettingApi with ModuleApiManager. When the server configuration changes it
 * reinitializes SettingService, and logout does nothing.
 */
package com.quaviro.sled.module;

import com.quaviro.sled.http.SettingService;

public class SettingModule implements IModule {

    @Override
    public void setup() {
        ModuleApiManager.setSettingApi(new SettingApi());
    }

    @Override
    public void onServerConfigChanged() {
        SettingService.init();
    }

    @Override
    public void logout() {}
}
