/*
 * setup() registers a new EmptyAppApi through ModuleApiManager.setAppApi; onServerConfigChanged()
 * and logout() have empty bodies and leave that registration untouched.
 */
package com.quaviro.sled.module.emptyModule;

import com.quaviro.sled.module.IModule;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.module.empty.EmptyAppApi;

public class EmptyAppModule implements IModule
{
    @Override
    public void setup()
    {
        ModuleApiManager.setAppApi(new EmptyAppApi());
    }

    @Override
    public void onServerConfigChanged()
    {
    }

    @Override
    public void logout()
    {
    }
}
