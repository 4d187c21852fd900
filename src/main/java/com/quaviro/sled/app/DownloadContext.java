/*
 * Mutable state of one app download: listener, model, URL, save path, downloader, progress counts
 * and a State. cancel marks it cancelled and stops the downloader; setError moves it to FAIL with
 * a localized message.
 */
package com.quaviro.sled.app;

import com.quaviro.sled.appmarket.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.file.FileDownloader;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.module.IAppApi;
import com.quaviro.sled.util.UITools;

import java.net.SocketTimeoutException;

public class DownloadContext {

    public IAppApi.DownloadListener downloadListener;

    public AppModel appModel;

    public String url;

    public String savePath;

    public boolean cancel;

    /**
     * New contexts start as DOWNLOADING.
     */
    public State state = State.DOWNLOADING;

    public FileDownloader fileDownloader;

    /**
     * 已下载进度
     */
    public long downloadSize;
    /**
     * 总进度
     */
    public Long size;
    /**
     * 进度百分比
     */
    public Integer progress;

    protected DownloadAppNotification notification;

    public String errorMsg;

    public DownloadAppNotification getNotification() {
        return notification;
    }

    public void setNotification(DownloadAppNotification notification) {
        this.notification = notification;
    }

    public void cancel(){
        cancel = true;
        state = State.CANCEL;
        // fileDownloader must already be set, or this throws after the state has changed.
        fileDownloader.cancel();
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public void setError(Throwable e){
        setState(State.FAIL);
        // The generic download_error text is the fallback, and a SocketTimeoutException replaces
        // the result with the timeout text.
        String errorMessage = CustomException.formatMessage(e, UITools.getLocaleTextResource(R.string.download_error));
        if(e instanceof SocketTimeoutException){
            errorMessage = UITools.getLocaleTextResource(R.string.download_timeout);
        }
        errorMsg = errorMessage;
    }

    public enum State {
        DOWNLOADING,
        DOWNLOADING_START,
        SUCCESS,
        FAIL,
        CANCEL
    }
}
