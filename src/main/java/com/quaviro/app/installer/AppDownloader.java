/*
 * Fetches an app's package stream from AppDataServiceApi for one IAppModel and labels download
 * progress, with different text for built-in models than for downloaded ones.
 */
package com.quaviro.app.installer;

import com.quaviro.app.AppDataServiceApi;
import com.quaviro.app.IAppModel;
import com.quaviro.app.builtin.BuiltinAppModel;
import com.quaviro.install.DownloaderAbstract;

import okhttp3.ResponseBody;

public class AppDownloader extends DownloaderAbstract {

    protected IAppModel appModel;

    public AppDownloader(IAppModel appModel){
        this.appModel = appModel;
    }

    @Override
    protected ResponseBody requestStream() throws Throwable {
        return AppDataServiceApi.getInstance().downloadApp(appModel);
    }

    @Override
    protected String onDownloadDescription(int progress) {
        if(appModel instanceof BuiltinAppModel){
            // A progress value of 42 is rendered as "42%", because the doubled percent sign prints
            // a literal one.
            return String.format("正在初始化内置应用:%s%%", progress);
        }else{
            return String.format("正在下载应用:%s%%", progress);
        }
    }

}
