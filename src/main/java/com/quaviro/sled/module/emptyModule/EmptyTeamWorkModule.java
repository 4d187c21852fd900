/*
 * setup() registers a new EmptyTeamWorkApi with ModuleApiManager.setTeamWorkApi;
 * onServerConfigChanged() and logout() have empty bodies and keep it registered.
 */
package com.quaviro.sled.module.emptyModule;

import com.quaviro.sled.module.IModule;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.module.empty.EmptyTeamWorkApi;

public class EmptyTeamWorkModule implements IModule {
    @Override
    public void setup() {
        ModuleApiManager.setTeamWorkApi(new EmptyTeamWorkApi());
    }

    @Override
    public void onServerConfigChanged() {

    }

    @Override
    public void logout() {

    }
}
