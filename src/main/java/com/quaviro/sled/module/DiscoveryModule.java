/*
 * Registers DiscoveryApi with ModuleApiManager on setup and reinitialises DcServiceApi when the
 * server configuration changes.
 */
package com.quaviro.sled.module;

import com.quaviro.sled.http.DcServiceApi;

public class DiscoveryModule implements IModule{
    @Override
    public void setup() {
        ModuleApiManager.setDiscoveryApi(new DiscoveryApi());
    }

    @Override
    public void onServerConfigChanged() {
        DcServiceApi.init();
    }

    @Override
    public void logout() {

    }
}
