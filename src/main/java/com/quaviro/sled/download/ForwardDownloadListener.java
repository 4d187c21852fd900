/*
 * Decorator that passes each download callback on to a wrapped listener, which may be null, in
 * which case calls are ignored. For success, fail and cancel, it calls the wrapped listener first
 * and then its own downloadFinish, which forwards again. A subclass that overrides downloadFinish
 * therefore gets it after each terminal event.
 */
package com.quaviro.sled.download;

public class ForwardDownloadListener extends DownloadListener {
    protected DownloadListener downloadListener;

    public ForwardDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    public void downloadStart(){
        if(downloadListener != null){
            downloadListener.downloadStart();
        }
    }
    @Override
    public void downloadFinish(){
        if(downloadListener != null){
            downloadListener.downloadFinish();
        }
    }
    @Override
    public void downloadSuccess() {
        if(downloadListener != null){
            downloadListener.downloadSuccess();
        }
        downloadFinish();
    }
    @Override
    public void downloadFail() {
        if(downloadListener != null){
            downloadListener.downloadFail();
        }
        downloadFinish();
    }
    @Override
    public void downloadCancel() {
        if(downloadListener != null){
            downloadListener.downloadCancel();
        }
        downloadFinish();
    }
    @Override
    public void downloadUpdate(int progress) {
        if(downloadListener != null){
            downloadListener.downloadUpdate(progress);
        }
    }
}
