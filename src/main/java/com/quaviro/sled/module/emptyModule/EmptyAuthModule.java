/*
 * setup() hands a fresh EmptyAuthApi to ModuleApiManager.setAuthApi; onServerConfigChanged() and
 * logout() are empty, so neither changes what was registered.
 */
package com.quaviro.sled.module.emptyModule;

import com.quaviro.sled.module.IModule;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.module.empty.EmptyAuthApi;

public class EmptyAuthModule implements IModule
{
    @Override
    public void setup()
    {
        ModuleApiManager.setAuthApi(new EmptyAuthApi());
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
