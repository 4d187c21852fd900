/*
 * setup() creates an EmptyContactApi and registers it with ModuleApiManager.setContactApi; the
 * config-change and logout callbacks do nothing and keep that instance.
 */
package com.quaviro.sled.module.emptyModule;

import com.quaviro.sled.module.IModule;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.module.empty.EmptyContactApi;

public class EmptyContactModule implements IModule {


    @Override
    public void setup() {
        ModuleApiManager.setContactApi(new EmptyContactApi());
    }

    @Override
    public void onServerConfigChanged() {

    }

    @Override
    public void logout() {

    }

}
