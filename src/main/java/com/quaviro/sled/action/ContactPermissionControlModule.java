/*
 * Registers a new ContactPermissionControlApi with ModuleApiManager in setup; server configuration
 * changes and logout do nothing here.
 */
package com.quaviro.sled.action;

import com.quaviro.sled.module.IModule;
import com.quaviro.sled.module.ModuleApiManager;

public class ContactPermissionControlModule implements IModule{
    @Override
    public void setup() {
        ModuleApiManager.setContactPermissionControlApi(new ContactPermissionControlApi());
    }

    @Override
    public void onServerConfigChanged() {

    }

    @Override
    public void logout() {

    }
}
