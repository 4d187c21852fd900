/*
 * setup() passes a new EmptyDisk2Api to ModuleApiManager.setDisk2Api; onServerConfigChanged() and
 * logout() have no body, so that registration is not touched afterward.
 */
package com.quaviro.sled.module.emptyModule;

import com.quaviro.sled.module.IModule;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.module.empty.EmptyDisk2Api;

public class EmptyDisk2Module implements IModule {
    @Override
    public void setup() {
        ModuleApiManager.setDisk2Api(new EmptyDisk2Api());
    }

    @Override
    public void onServerConfigChanged() {

    }

    @Override
    public void logout() {

    }
}
