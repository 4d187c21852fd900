/*
 * setup() registers a new EmptyMessageCenterApi through ModuleApiManager.setMsgCenterApi;
 * onServerConfigChanged() and logout() have empty bodies and leave that registration as it is.
 */
package com.quaviro.sled.module.emptyModule;

import com.quaviro.sled.module.IModule;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.module.empty.EmptyMessageCenterApi;

public class EmptyMessageCenterModule implements IModule {
    @Override
    public void setup() {
        ModuleApiManager.setMsgCenterApi(new EmptyMessageCenterApi());
    }

    @Override
    public void onServerConfigChanged() {

    }

    @Override
    public void logout() {

    }
}
