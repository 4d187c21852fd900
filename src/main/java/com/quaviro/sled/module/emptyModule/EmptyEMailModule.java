/*
 * setup() registers a new EmptyEMailApi with ModuleApiManager.setEmailApi; onServerConfigChanged()
 * and logout() are empty and leave that instance registered.
 */
package com.quaviro.sled.module.emptyModule;

import com.quaviro.sled.module.IModule;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.module.empty.EmptyEMailApi;

public class EmptyEMailModule implements IModule {
    @Override
    public void setup() {
        ModuleApiManager.setEmailApi(new EmptyEMailApi());
    }

    @Override
    public void onServerConfigChanged() {

    }

    @Override
    public void logout() {

    }
}
