/*
 * Adapts an IAppModel to the ApkInstaller base so an APK-type app can be downloaded and installed:
 * the temporary file, native code, version number and downloader all come from the model held by
 * each instance.
 */
package com.quaviro.app.installer;

import com.quaviro.AppContainer;
import com.quaviro.app.IAppModel;
import com.quaviro.install.DownloaderAbstract;
import com.quaviro.install.apk.ApkInstaller;

import java.io.File;

public class AppApkInstaller extends ApkInstaller {

    /**
     * Resolved once, when the class loads, from the application held by AppContainer.
     */
    public final static File APPS_DIR = AppContainer.application.getExternalFilesDir("apps");

    protected IAppModel appModel;

    public AppApkInstaller(IAppModel appModel){
        this.appModel = appModel;
    }

    @Override
    public File getTmpInstallFile() {
        // For example, code "crm" and version 3 give APPS_DIR/crm/3/tmp.apk, so each version of an
        // app gets its own folder.
        return new File(APPS_DIR.getAbsolutePath() + "/" + appModel.getCode() + "/" + appModel.getVersionNumber()  + "/tmp.apk");
    }

    @Override
    public String getNativeCode() {
        return appModel.getNativeCode();
    }

    @Override
    public int getNativeVersionNum() {
        return appModel.getVersionNumber();
    }

    @Override
    public DownloaderAbstract getDownloader() {
        return new AppDownloader(appModel);
    }

    @Override
    public String name() {
        return String.format("应用(%s)", appModel.getName());
    }
}
