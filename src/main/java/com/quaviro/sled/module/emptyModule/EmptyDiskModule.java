/*
 * setup() registers a fresh EmptyDiskApi via ModuleApiManager.setDiskApi; the empty
 * onServerConfigChanged() and logout() methods neither reset nor replace it.
 */
package com.quaviro.sled.module.emptyModule;

import com.quaviro.sled.module.IModule;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.module.empty.EmptyDiskApi;

public class EmptyDiskModule implements IModule
{
    @Override
    public void setup()
    {
        ModuleApiManager.setDiskApi(new EmptyDiskApi());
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
