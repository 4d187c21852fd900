/*
 * setup() installs a fresh EmptyMicroblogApi with ModuleApiManager.setMicroblogApi;
 * onServerConfigChanged() and logout() are empty, so the registered instance is never reset.
 */
package com.quaviro.sled.module.emptyModule;

import com.quaviro.sled.module.IModule;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.module.empty.EmptyMicroblogApi;

public class EmptyMicroblogModule implements IModule {

    @Override
    public void setup() {
        ModuleApiManager.setMicroblogApi(new EmptyMicroblogApi());
    }

    @Override
    public void onServerConfigChanged() {

    }

    @Override
    public void logout() {

    }
}
