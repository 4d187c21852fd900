/*
 * No-op base listener whose success, fail and cancel callbacks all end in downloadFinish, giving
 * subclasses one completion hook.
 */
package com.quaviro.sled.download;

public class DownloadListener {
    public void downloadStart(){}
    public void downloadFinish(){}
    public void downloadSuccess(){
        downloadFinish();
    }
    public void downloadFail(){
        downloadFinish();
    }
    public void downloadCancel(){
        downloadFinish();
    }
    public void downloadUpdate(int progress){}
}
