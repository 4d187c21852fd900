/*
 * setup() installs a new EmptyDiscoveryApi through ModuleApiManager.setDiscoveryApi;
 * onServerConfigChanged() and logout() are empty and leave the registration as it was.
 */
package com.quaviro.sled.module.emptyModule;

import com.quaviro.sled.module.IModule;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.module.empty.EmptyDiscoveryApi;

public class EmptyDiscoveryModule implements IModule {
    @Override
    public void setup() {
        ModuleApiManager.setDiscoveryApi(new EmptyDiscoveryApi());
    }

    @Override
    public void onServerConfigChanged() {

    }

    @Override
    public void logout() {

    }
}
