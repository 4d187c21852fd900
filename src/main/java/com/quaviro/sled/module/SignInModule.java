/*
 * On setup, registers a SignInApi with ModuleApiManager. Server configuration changes and logout
 * need no work here.
 */
package com.quaviro.sled.module;

public class SignInModule implements IModule {

    @Override
    public void setup() {
        ModuleApiManager.setSignInApi(new SignInApi());
    }

    @Override
    public void onServerConfigChanged() {}

    @Override
    public void logout() {}

}
