package com.quaviro.app.installer;

import android.content.Context;
import android.text.TextUtils;

import com.quaviro.AppContainer;
import com.quaviro.app.IAppModel;
import com.quaviro.install.DownloaderAbstract;
import com.quaviro.install.zip.ZipInstaller;

import java.io.File;

/**
 * Installs zip packaged apps into a folder per app code and version.
 */
public class AppZipInstaller extends ZipInstaller {

    public final static File APPS_DIR = AppContainer.application.getExternalFilesDir("apps");

    protected IAppModel appModel;

    public AppZipInstaller(IAppModel appModel){
        this.appModel = appModel;
    }

    @Override
    public File getInstallDir() {
        // Example: code "demo" at version 3 installs into apps/demo/3.
        return new File(APPS_DIR.getAbsolutePath() + "/" + appModel.getCode() + "/" + appModel.getVersionNumber());
    }

    @Override
    protected File getUninstallDir() {
        // Uninstall removes the whole code folder, which drops every installed version at once.
        return new File(APPS_DIR.getAbsolutePath() + "/" + appModel.getCode());
    }

    @Override
    public boolean isAvailable(Context context, String entryPoint) {
        // An empty entry point falls back to the app's own entry point.
        return super.isAvailable(context, TextUtils.isEmpty(entryPoint) ? appModel.getEntryPoint() : entryPoint);
    }

    @Override
    public DownloaderAbstract getDownloader() {
        return new AppDownloader(appModel);
    }

    @Override
    public String onInstallingDescription() {
        return "正在安装应用...";
    }
}
