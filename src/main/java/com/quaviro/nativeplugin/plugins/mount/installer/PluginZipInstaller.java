/*
 * Configures the generic ZipInstaller for one plugin. It downloads through PluginDownloader and
 * unpacks into a per-plugin, per-version directory under the app's external "plugins" folder. It
 * also supplies the progress label and a default entry point. install and uninstall only forward
 * to ZipInstaller.
 */
package com.quaviro.nativeplugin.plugins.mount.installer;

import android.content.Context;
import android.text.TextUtils;

import com.quaviro.AppContainer;
import com.quaviro.db.PluginModel;
import com.quaviro.install.DownloaderAbstract;
import com.quaviro.install.InstallProgress;
import com.quaviro.install.zip.ZipInstaller;

import io.reactivex.Observable;

import java.io.File;

public class PluginZipInstaller extends ZipInstaller {
    /**插件安装的根目录**/
    public static final File INSTALL_DIR = AppContainer.application.getExternalFilesDir("plugins");

    protected PluginModel pluginModel;

    public PluginZipInstaller(PluginModel pluginModel) {
        this.pluginModel = pluginModel;
    }

    @Override
    public File getInstallDir() {
        // For example, code demo with version code 3 gives INSTALL_DIR/demo/3, so each version of
        // a plugin gets its own directory.
        return new File(INSTALL_DIR.getAbsolutePath() + "/" + this.pluginModel.getCode() + "/"+this.pluginModel.getVersionCode());
    }

    @Override
    public DownloaderAbstract getDownloader() {
        return new PluginDownloader(this.pluginModel);
    }

    @Override
    public String onInstallingDescription() {
        return String.format("正在安装插件 %s",pluginModel.getName());
    }

    @Override
    public boolean isAvailable(Context context, String entryPoint) {
        // A null or empty entryPoint falls back to the entry point stored in the model.
        return super.isAvailable(context, TextUtils.isEmpty(entryPoint)?pluginModel.getEntryPoint():entryPoint);
    }

    public Observable<InstallProgress> install(Context context){
        return super.install(context);
    }

    public boolean uninstall(Context context){
        return super.uninstall(context);
    }
}
