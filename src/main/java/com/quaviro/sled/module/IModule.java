/*
 * Lifecycle hooks a module implements; LauncherModule's setup registers its API.
 */
package com.quaviro.sled.module;

public interface IModule {
    void setup();
    void onServerConfigChanged();
    void logout();
}
