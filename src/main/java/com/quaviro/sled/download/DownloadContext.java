/*
 * Mutable per-download state with a URL, save path, size, 0–100 progress and cancel flag, plus
 * empty outcome hooks for subclasses.
 */
package com.quaviro.sled.download;

public class DownloadContext {
    /** 文件的URL **/
    public String url;
    /** 保存文件的路径 **/
    public String savePath;
    /** 文件的大小 **/
    public Long size;
    /** 下载进度0-100 **/
    public Integer progress;
    /** 是否取消该下载 **/
    public boolean cancel;

    protected void onSuccess(){};
    protected void onFail(){};
    protected void onCancel(){};
    protected void onFinish(){};
}
