/*
 * setup() creates an EmptySignInApi and registers it via ModuleApiManager.setSignInApi; the empty
 * config-change and logout callbacks leave it untouched.
 */
package com.quaviro.sled.module.emptyModule;

import com.quaviro.sled.module.IModule;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.module.empty.EmptySignInApi;

public class EmptySignInModule implements IModule {
    @Override
    public void setup() {
        ModuleApiManager.setSignInApi(new EmptySignInApi());
    }

    @Override
    public void onServerConfigChanged() {

    }

    @Override
    public void logout() {

    }
}
