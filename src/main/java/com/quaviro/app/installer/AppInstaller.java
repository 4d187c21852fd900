/*
 * Chooses an installer implementation from the app model's type and forwards availability checks,
 * installs and uninstalls to it. Uninstall also deletes the model from AppDataHandler once the
 * installer reports success. A single shared instance is created on the first getInstance call.
 */
package com.quaviro.app.installer;

import android.content.Context;

import com.quaviro.app.AppDataHandler;
import com.quaviro.app.IAppModel;
import com.quaviro.install.IInstaller;
import com.quaviro.install.InstallProgress;

import io.reactivex.Observable;

public class AppInstaller {

    private static AppInstaller instance;

    public static AppInstaller getInstance(){
        if(instance == null){
            instance = new AppInstaller();
        }
        return instance;
    }

    protected IInstaller getAppInstallerImpl(IAppModel appModel) {
        IInstaller installer = null;
        // The cordova, cordova260 and weex types share the zip installer, and apk uses the APK
        // installer; any other type returns null.
        int _type = appModel.getType();
        if (_type == IAppModel.AppType.cordova260.value || _type == IAppModel.AppType.cordova.value ||
                _type == IAppModel.AppType.weex.value) {
            installer = new AppZipInstaller(appModel);
        } else if (_type == IAppModel.AppType.apk.value) {
            installer = new AppApkInstaller(appModel);
        }
        return installer;
    }

    public boolean isInstalled(Context context, String appCode, String entrypoint) {
        // The model is looked up by code first, and an unknown code reports not installed without
        // reaching any installer.
        IAppModel IAppModel = AppDataHandler.getAppDataHandlerImpl().getByCode(appCode);
        if(IAppModel == null)
        	return false;
        return isInstalled(context, IAppModel, entrypoint);
    }

    public boolean isInstalled(Context context, IAppModel IAppModel, String entrypoint) {
    	IInstaller installer = getAppInstallerImpl(IAppModel);
        // For zip-installed apps, an empty entrypoint is replaced by the model's own entry point.
        return installer.isAvailable(context, entrypoint);
    }

    public Observable<InstallProgress> install(Context context, IAppModel IAppModel) {
    	IInstaller installer = getAppInstallerImpl(IAppModel);
        return installer.install(context);
    }

    public boolean uninstall(Context context, IAppModel IAppModel) {
    	IInstaller installer = getAppInstallerImpl(IAppModel);
        boolean isSuccess = installer.uninstall(context);
        // The stored record is removed only after the installer reports success, so a failed
        // uninstall leaves it in place.
        if (isSuccess) {
        	AppDataHandler.getAppDataHandlerImpl().delete(IAppModel);
        }
        return isSuccess;
    }
}
