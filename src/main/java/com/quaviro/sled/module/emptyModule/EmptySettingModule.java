/*
 * setup() registers a new EmptySettingApi through ModuleApiManager.setSettingApi;
 * onServerConfigChanged() and logout() have empty bodies and never replace or reset that
 * registered instance.
 */
package com.quaviro.sled.module.emptyModule;

import com.quaviro.sled.module.IModule;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.module.empty.EmptySettingApi;

public class EmptySettingModule implements IModule
{
    @Override
    public void setup()
    {
        ModuleApiManager.setSettingApi(new EmptySettingApi());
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
