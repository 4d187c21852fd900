/*
 * Supplies the plugin-specific parts of a download: the response stream comes from
 * AppDataServiceApi for the held PluginModel, and the progress text is produced by that model.
 */
package com.quaviro.nativeplugin.plugins.mount.installer;

import com.quaviro.app.AppDataServiceApi;
import com.quaviro.db.PluginModel;
import com.quaviro.install.DownloaderAbstract;

import okhttp3.ResponseBody;

public class PluginDownloader extends DownloaderAbstract {

    protected PluginModel pluginModel;

    public PluginDownloader(PluginModel pluginModel) {
        this.pluginModel = pluginModel;
    }

    @Override
    protected ResponseBody requestStream() throws Throwable{
        return AppDataServiceApi.getInstance().downloadPlugin(pluginModel);
    }

    @Override
    protected String onDownloadDescription(int currentLength) {
        // currentLength is passed through unchanged, and the model does the formatting.
        return this.pluginModel.downloadDescription(currentLength);
    }
}
