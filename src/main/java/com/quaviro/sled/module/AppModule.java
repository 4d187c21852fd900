/*
 * Registers a new AppApi with ModuleApiManager at setup and re-initializes AppMarketService
 * whenever the server configuration changes; logout does nothing.
 */
package com.quaviro.sled.module;

import com.quaviro.sled.http.AppMarketService;

public class AppModule implements IModule {
    @Override
    public void setup() {
        ModuleApiManager.setAppApi(new AppApi());
    }

    @Override
    public void onServerConfigChanged() {
        AppMarketService.init();
    }

    @Override
    public void logout() {

    }
}
