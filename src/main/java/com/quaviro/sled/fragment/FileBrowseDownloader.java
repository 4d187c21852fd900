package com.quaviro.sled.fragment;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.http.file.FileDownloader;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.model.FileBrowseModel;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Downloads the file a FileBrowseModel points at (an http(s) address, or a stored file's
 * store://id) to the model's local file, resuming from its temp file; it runs under the model's
 * download key, so the screen can find it again.
 */
public class FileBrowseDownloader extends FileDownloader {
    protected final FileBrowseModel fileBrowseModel;

    public FileBrowseDownloader(FileBrowseModel fileBrowseModel) {
        super(fileBrowseModel.getDownloadKey(), fileBrowseModel.getFile(), fileBrowseModel.getTmpFile());
        this.fileBrowseModel = fileBrowseModel;
    }

    @Override
    protected OkHttpClient getHttpClientBuilder() throws Exception {
        return CMOkHttpClientFactory.getGlobalOkHttpClient();
    }

    @Override
    protected Request.Builder createRequestBuilder() throws Exception {
        String uri = fileBrowseModel.getUri();
        if (ImageDownloader.Scheme.ofUri(uri) == ImageDownloader.Scheme.STORE)
            uri = FileStorageClient.getInstance().makeGetFileUrl(ImageDownloader.Scheme.STORE.crop(uri));
        return new Request.Builder().url(uri);
    }
}
