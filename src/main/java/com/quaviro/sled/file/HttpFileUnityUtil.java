/*
 * Handles plain HTTP and HTTPS files. Opening launches the remote-file screen with the url, name,
 * size and any optional extras. Downloading goes through FileDownloader, which uses a ".tmp" work
 * file and an ".etag" side file next to the target, and progress is sent to the caller's
 * ProgressListener.
 */
package com.quaviro.sled.file;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.fragment.RemoteFileOpenFragment;
import com.quaviro.sled.http.file.FileDownloader;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.io.InputStreamUtil;
import com.quaviro.sled.util.ProgressListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpFileUnityUtil extends FileUnityUtil{
    protected String url;

    public String getUrl() {
        return url;
    }

    public HttpFileUnityUtil(Context context, String uri){
        super(context, uri);
        // The url keeps the full uri, scheme included, because it is requested as is.
        this.url = uri;
    }

    @Override
    public void openDetail() {
        Intent intent = NormalFragmentActivity.makeIntent(context, RemoteFileOpenFragment.class);
        intent.putExtra("url", url);
        intent.putExtra("fileName", name);
        intent.putExtra("size", size);

        // groupId and sizeString are added only when non-empty, so the receiving screen sees them
        // as absent rather than empty.
        String groupId = extraMap.get("groupId");
        if(!TextUtils.isEmpty(groupId))
            intent.putExtra("groupId", groupId);

        String sizeString = extraMap.get("sizeString");
        if(!TextUtils.isEmpty(sizeString))
            intent.putExtra("sizeString", sizeString);

        context.startActivity(intent);
    }

    @Override
    public void downloadFile(final String saveFilePath, final ProgressListener progressListener) throws Exception{
        // For saveFilePath "/a/b.pdf", the work file is "/a/b.pdf.tmp" and the etag file is
        // "/a/b.pdf.etag".
        final File saveFile = new File(saveFilePath);
        final File saveFileTmp = new File(saveFilePath+".tmp");
        final File saveFileEtag = new File(saveFilePath+".etag");

        FileDownloader download = new FileDownloader(url, saveFile, saveFileTmp){

            @Override
            protected OkHttpClient getHttpClientBuilder() throws Exception {
                return CMOkHttpClientFactory.getGlobalOkHttpClient();
            }

            @Override
            protected Request.Builder createRequestBuilder() throws Exception {
                return new Request.Builder().url(HttpFileUnityUtil.this.url);
            }

            @Override
            protected String getEtag() throws Exception {
                // With no stored etag file, null is returned.
                if(!saveFileEtag.exists())
                    return null;

                FileInputStream fis = new FileInputStream(saveFileEtag);
                // The whole content of the etag file is returned as the etag.
                return InputStreamUtil.readToEnd(fis);
            }

            @Override
            protected void saveEtag(String etag) throws Exception {
                // The etag string is written to the side file, where getEtag will later read it.
                ByteArrayInputStream is = new ByteArrayInputStream(etag.getBytes());
                InputStreamUtil.saveToFile(is, saveFileEtag.getAbsolutePath());
            }

            @Override
            protected void downloadSuccess() {
                super.downloadSuccess();
                // The etag file is removed only after the base success handling, so a finished
                // download leaves no ".etag" behind.
                saveFileEtag.delete();
            }
        };
        // Progress and the result of the download reach the caller through the subscriber created
        // from progressListener.
        download.download().subscribe(progressListener.createSubscriber());
    }

    @Override
    public void cancel() {

    }
}
