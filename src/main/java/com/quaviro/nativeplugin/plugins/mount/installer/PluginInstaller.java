/*
 * Routes install, availability and uninstall requests for a PluginModel to an installer chosen by
 * the plugin type. Apk plugins go to PluginApkInstaller, while cordova, cordova260 and weex
 * plugins go to PluginZipInstaller. A new installer is built on every call, so this class holds no
 * install state. The shared instance is created lazily on the first getInstance call.
 */
package com.quaviro.nativeplugin.plugins.mount.installer;

import android.content.Context;

import com.quaviro.db.PluginModel;
import com.quaviro.install.IInstaller;
import com.quaviro.install.InstallProgress;

import io.reactivex.Observable;

public class PluginInstaller {
    private static PluginInstaller instance;

    public static PluginInstaller getInstance(){
        if(instance == null){
            instance = new PluginInstaller();
        }
        return instance;
    }

    protected IInstaller getPluginInstallerImpl(PluginModel pluginModel){
        PluginModel.PluginType pluginType = pluginModel.getPluginType();
        switch (pluginType){
            case apk:
                return new PluginApkInstaller(pluginModel);
            case cordova:
            case cordova260:
            case weex:
                return new PluginZipInstaller(pluginModel);
            // Any other plugin type yields null.
            default:
                return null;
        }
    }

    public boolean isAvailable(Context context, PluginModel pluginModel, String entryPoint){
        return this.getPluginInstallerImpl(pluginModel).isAvailable(context,entryPoint);
    }

    public Observable<InstallProgress> install(Context context, PluginModel pluginModel){
        return this.getPluginInstallerImpl(pluginModel).install(context);
    }

    public boolean uninstall(Context context,PluginModel pluginModel){
        boolean isSuccess = this.getPluginInstallerImpl(pluginModel).uninstall(context);
        // The model's own delete() runs only after the installer reports success, so a failed
        // uninstall keeps the model.
        if(isSuccess){
            pluginModel.delete();
        }
        return isSuccess;
    }

}
