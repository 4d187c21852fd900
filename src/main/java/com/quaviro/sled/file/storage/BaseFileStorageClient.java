package com.quaviro.sled.file.storage;

import android.text.TextUtils;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.exception.FileDeletedException;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.http.RequestContext;
import com.quaviro.sled.http.file.FileDownloader;
import com.quaviro.sled.http.file.FileUploader;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.rx.EmptyNextAction;
import com.quaviro.sled.rx.EmptyThrowableAction;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.ProgressListener;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public abstract class BaseFileStorageClient {
    /**
     * Every network call in this class obtains its client here, so an exception thrown here
     * propagates out of the calling method.
     */
    protected abstract OkHttpClient getHttpClient() throws Exception;

    /**
     * Applied to each builder the two create*RequestContext factories make, and to the plain
     * builder used for full download URLs, right after construction.
     */
    protected abstract void requestInitDefault(Request.Builder requestContext);

    /**
     * The uploader key comes from the file's absolute path through getUploadKey, so repeated
     * uploads of the same file get the same key.
     */
    public PutFileResponseContext putFile(String name, File file, String accessId, Integer accessType, Observer<ProgressInfo> subscriber) throws Exception {
        String uploadKey = getUploadKey(file);
        return putFile(uploadKey, name, file, accessId, accessType, subscriber);
    }

    /**
     * Blocks until the upload stream terminates, then returns whatever response and text the
     * uploader recorded. An empty or null name falls back to the file's own name. Upload errors go
     * to the subscriber's onError; they are not rethrown here.
     */
    public PutFileResponseContext putFile(String uploadKey, String name, File file, String accessId, Integer accessType, Observer<ProgressInfo> subscriber) throws Exception {
        final String finalFileName = TextUtils.isEmpty(name) ? file.getName() : name;
        final FileUploader fileUploader = new FileUploader(uploadKey) {
            @Override
            protected OkHttpClient getHttpClient() throws Exception {
                return BaseFileStorageClient.this.getHttpClient();
            }

            @Override
            protected Request.Builder createRequestBuilder() throws Exception {
                // Called by the uploader when it needs the request, so each call gets a fresh
                // builder with defaults applied and every part added.
                PutFileRequestBuilder requestContext = BaseFileStorageClient.this.createPutFileRequestContext();
                requestContext.setFileName(finalFileName);
                requestContext.setFile(file);
                requestContext.setAccessId(accessId);
                requestContext.setAccessType(accessType);
                return requestContext;
            }
        };

        // Sampling limits progress events to at most one per 500 ms. The terminate hook marks the
        // upload ended and wakes the waiting caller on both success and error.
        final OObject<Boolean> ended = new OObject<>(false);
        Observable<ProgressInfo> rx = fileUploader.upload()
                .sample(500, TimeUnit.MILLISECONDS)
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        synchronized (fileUploader) {
                            ended.set(true);
                            fileUploader.notifyAll();
                        }
                    }
                });

        // A subscription is made even without a caller Observer, because the doOnTerminate hook
        // above that releases the wait below runs only on a subscribed stream.
        if (subscriber == null) {
            rx.subscribe(new EmptyNextAction(), new EmptyThrowableAction());
        } else {
            rx.subscribe(subscriber);
        }
        // Block until the upload terminates
        synchronized (fileUploader) {
            // until the upload has ended: one that ended before this thread got here notified no one
            while (!ended.get()) fileUploader.wait();
        }

        // Read only after the wait, once the uploader has terminated.
        Response httpResponse = fileUploader.getResponse();
        String responseText = fileUploader.getResponseText();

        PutFileResponseContext putFileResponseContext = new PutFileResponseContext();
        putFileResponseContext.setInnerResponseContext(httpResponse, responseText);
        return putFileResponseContext;
    }

    /**
     * Synchronous upload of a request the caller built, with no progress events; string() reads
     * the whole body into memory.
     */
    public PutFileResponseContext putFile(PutFileRequestBuilder requestContext) throws Exception {
        OkHttpClient httpClient = this.getHttpClient();
        Response httpResponse = httpClient.newCall(requestContext.build()).execute();

        PutFileResponseContext putFileResponseContext = new PutFileResponseContext();
        putFileResponseContext.setInnerResponseContext(httpResponse, httpResponse.body().string());
        return putFileResponseContext;
    }

    /**
     * Zero sizes make setSize remove the size parameter, so the URL asks for the original file.
     */
    public String makeGetFileUrl(String fileId) {
        return makeGetFileUrl(fileId, 0, 0);
    }

    /**
     * Values accepted by HttpRequest.isStartWithHTTP come back unchanged; anything else is treated
     * as a file id. Example: fileId "abc", maxHeight 100, maxWidth 200 gives a store/getFile URL
     * with fileId=abc and size=200x100, width first.
     */
    public String makeGetFileUrl(String fileId, int maxHeight, int maxWidth) {
        if (HttpRequest.isStartWithHTTP(fileId)) {
            return fileId;
        }
        GetFileRequestBuilder requestContext = createGetFileRequestContext();
        requestContext.setFileId(fileId);
        requestContext.setSize(maxHeight, maxWidth);
        Request request = requestContext.build();

        return request.url().toString();
    }

    /**
     * Synchronous download; the caller owns the returned Response and its body. The fileId may
     * take any form makeDownloadRequestBuilder accepts.
     */
    public Response getFile(String fileId, int height, int width) throws Exception {
        OkHttpClient httpClient = this.getHttpClient();
        Request.Builder requestBuilder = makeDownloadRequestBuilder(fileId, height, width);
        return httpClient.newCall(requestBuilder.build()).execute();
    }

    public void getFile(final String url, final String saveFilePath, final ProgressListener progressListener) throws Exception {
        getFile(url, saveFilePath, 0, 0, progressListener);
    }

    /**
     * Example: a file at /data/a.jpg gives "filestorage_/data/a.jpg".
     */
    public String getUploadKey(File file) {
        return "filestorage_" + file.getAbsoluteFile();
    }

    public String getDownloadKey(String saveFilePath) {
        return "filestorage_" + saveFilePath;
    }

    /**
     * Looks the downloader up under the same key createFileDownloader gives it, so a save path
     * maps to one registry entry.
     */
    public FileDownloader getDownloader(String saveFilePath) {
        return FileDownloader.downloadManager.get(getDownloadKey(saveFilePath));
    }

    /**
     * Adapts a ProgressListener to an Observer and tolerates a null listener. On failure it calls
     * onFail then onComplete; on success onSuccess then onComplete. The delegate also rethrows the
     * failure after the wait.
     */
    public void getFile(final String url, final String saveFilePath, int height, int width, final ProgressListener progressListener) throws Exception {
        getFile(url, saveFilePath, height, width, new Observer<ProgressInfo>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(ProgressInfo progressInfo) {
                if (progressListener != null) {
                    progressListener.progressTransferred(progressInfo.transferred, progressInfo.total);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                if (progressListener != null) {
                    progressListener.onFail(throwable);
                    progressListener.onComplete();
                }
            }

            @Override
            public void onComplete() {
                if (progressListener != null) {
                    progressListener.onSuccess();
                    progressListener.onComplete();
                }
            }
        });
    }

    /**
     * Blocks the calling thread until the download terminates. The subscriber must not be null,
     * unlike putFile, because it is passed straight to subscribe. A failure reaches the
     * subscriber's onError and is then also thrown here, wrapped in a new Exception.
     */
    public void getFile(final String url, final String saveFilePath, int height, int width, Observer<ProgressInfo> subscriber) throws Exception {
        final OObject<Throwable> error = new OObject<>();
        final OObject<Boolean> ended = new OObject<>(false);
        final FileDownloader fileDownloader = createFileDownloader(url, saveFilePath, height, width);
        Observable<ProgressInfo> rx = fileDownloader.download()
                .sample(500, TimeUnit.MILLISECONDS)
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        error.set(throwable);
                    }
                }).doOnTerminate(new Action() {
                    @Override
                    public void run() {
                        synchronized (fileDownloader) {
                            ended.set(true);
                            fileDownloader.notifyAll();
                        }
                    }
                });

        rx.subscribe(subscriber);

        // Block until the download terminates
        synchronized (fileDownloader) {
            while (!ended.get()) fileDownloader.wait();
        }

        // Only reached after termination, so error holds its final value.
        if (error.get() != null) {
            throw new Exception(error.get());
        }
    }

    /**
     * Throws before creating anything when url is empty. The file is written through a sibling
     * temp file, e.g. "/x/a.png" uses "/x/a.png.tmp". The request is rebuilt on each
     * createRequestBuilder call from the captured url and size.
     */
    public FileDownloader createFileDownloader(final String url, final String saveFilePath, final int height, final int width) throws Exception {
        if (TextUtils.isEmpty(url))
            throw new Exception("url empty!");
        final String cacheKey = getDownloadKey(saveFilePath);
        final File saveFile = new File(saveFilePath);
        final File tmpFile = new File(saveFilePath + ".tmp");
        return new FileDownloader(cacheKey, saveFile, tmpFile) {
            @Override
            protected OkHttpClient getHttpClientBuilder() throws Exception {
                return BaseFileStorageClient.this.getHttpClient();
            }

            @Override
            protected Request.Builder createRequestBuilder() throws Exception {
                return BaseFileStorageClient.this.makeDownloadRequestBuilder(url, height, width);
            }
        };
    }

    protected Request.Builder makeDownloadRequestBuilder(String url, int height, int width) {
        GetFileRequestBuilder requestContext = createGetFileRequestContext();
        if (HttpRequest.isStartWithHTTP(url)) {
            Request.Builder requestContext2 = new Request.Builder();
            requestInitDefault(requestContext2);
            requestContext2.url(url);
            return requestContext2;
        } else if (url.startsWith("store://")) {
            String fileId = url.substring(8);
            requestContext = createGetFileRequestContext();
            requestContext.setFileId(fileId);
            requestContext.setSize(height, width);
            return requestContext;
        } else {
            requestContext = createGetFileRequestContext();
            requestContext.setFileId(url);
            requestContext.setSize(height, width);
            return requestContext;
        }
    }

    /**
     * Reports the outcome only by whether saveFile exists, then always calls onComplete; a null
     * listener makes this a no-op.
     */
    protected void getFileCallback(File saveFile, ProgressListener progressListener) {
        if (progressListener == null)
            return;

        if (saveFile.exists()) {
            progressListener.onSuccess();
        } else {
            progressListener.onFail();
        }
        progressListener.onComplete();
    }

    /**
     * The constructor has already set the putFile URL, so requestInitDefault runs after that.
     */
    public PutFileRequestBuilder createPutFileRequestContext() {
        PutFileRequestBuilder requestContext = new PutFileRequestBuilder();
        this.requestInitDefault(requestContext);
        return requestContext;
    }

    public GetFileRequestBuilder createGetFileRequestContext() {
        GetFileRequestBuilder requestContext = new GetFileRequestBuilder();
        this.requestInitDefault(requestContext);
        return requestContext;
    }

    /**
     * Posts fileId and target folder as form fields to store/shareToDropbox. This builder is
     * created directly, so requestInitDefault is not applied. A result whose success flag is false
     * throws CustomException carrying the server message.
     */
    public void shareToNewDisk(String fileId, String path) throws Exception {
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        formBodyBuilder.add("fileId", fileId);
        formBodyBuilder.add("folder", path);
        Request.Builder requestContext = new Request.Builder()
                .url(HttpRequest.packUrl(ATCompileUtil.FILE_STORAGE_URL, "store/shareToDropbox"))
                .post(formBodyBuilder.build());

        OkHttpClient httpClient = getHttpClient();
        Response httpResponse = httpClient.newCall(requestContext.build()).execute();

        DataResult<JSONObject> dataResult = new DataResult<JSONObject>(httpResponse.body().string());
        if (!dataResult.isS()) {
            throw new CustomException(dataResult.getM());
        }
    }

    /**
     * Returns the preview URL string the server gives for fileId. An HTTP 404 throws
     * FileDeletedException; any other failed result, or an empty URL, throws CustomException.
     */
    public String getPreviewUrl(String fileId) throws Exception {
        HttpUrl httpUrl = HttpUrl.parse(RequestContext.packUrl(ATCompileUtil.FILE_STORAGE_URL, "store/getPreviewUrl"));
        HttpUrl.Builder httpUrlBuilder = httpUrl.newBuilder();
        httpUrlBuilder.addQueryParameter("fileId", fileId);
        Request.Builder requestBuilder = new Request.Builder()
                .url(httpUrlBuilder.build());

        OkHttpClient httpClient = getHttpClient();
        Response httpResponse = httpClient.newCall(requestBuilder.build()).execute();

        DataResult<String> dataResult = new DataResult<String>(httpResponse.body().string());
        // The body is parsed before checking the status, so the 404 exception can carry the server
        // message. The 404 check comes first, so a deleted file is reported as such whatever the
        // success flag says.
        if (httpResponse.code() == 404) {
            throw new FileDeletedException(dataResult.getM());
        } else if (!dataResult.isS()) {
            throw new CustomException(dataResult.getM());
        }

        String url = dataResult.getR();
        if (TextUtils.isEmpty(url)) {
            throw new CustomException("url empty!");
        }
        return url;
    }
}
