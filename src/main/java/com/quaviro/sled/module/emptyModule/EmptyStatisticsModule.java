/*
 * setup() hands a fresh EmptyStatisticsApi to ModuleApiManager.setStatisticsApi;
 * onServerConfigChanged() and logout() are empty, so neither one alters or removes that
 * registration.
 */
package com.quaviro.sled.module.emptyModule;

import com.quaviro.sled.module.IModule;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.module.empty.EmptyStatisticsApi;

public class EmptyStatisticsModule implements IModule {
    @Override
    public void setup() {
        ModuleApiManager.setStatisticsApi(new EmptyStatisticsApi());
    }

    @Override
    public void onServerConfigChanged() {

    }

    @Override
    public void logout() {

    }
}
