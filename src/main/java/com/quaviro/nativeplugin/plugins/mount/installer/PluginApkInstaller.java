package com.quaviro.nativeplugin.plugins.mount.installer;

import com.quaviro.AppContainer;
import com.quaviro.db.PluginModel;
import com.quaviro.install.DownloaderAbstract;
import com.quaviro.install.apk.ApkInstaller;

import java.io.File;

/**
 * Installs plugins of the apk type; the download is staged per plugin code and version.
 */
public class PluginApkInstaller extends ApkInstaller {

    public static final File INSTALL_DIR = AppContainer.application.getExternalFilesDir("plugins");

    protected PluginModel pluginModel;

    public PluginApkInstaller(PluginModel pluginModel) {
        this.pluginModel = pluginModel;
    }

    @Override
    public File getTmpInstallFile() {
        return new File(INSTALL_DIR.getAbsolutePath() + "/" + pluginModel.getCode() + "/" + pluginModel.getVersionCode() + "/tmp.apk");
    }

    @Override
    public String getNativeCode() {
        return pluginModel.getNativeCode();
    }

    @Override
    public int getNativeVersionNum() {
        return pluginModel.getNativeVersionNum();
    }

    @Override
    public DownloaderAbstract getDownloader() {
        return new PluginDownloader(pluginModel);
    }

    @Override
    public String name() {
        return String.format("插件(%s)", pluginModel.getName());
    }
}
