/*
 * Downloads a file over HTTP into a temporary file, then renames it to the save file. If the
 * temporary file already holds bytes, the download resumes from its current length, using the ETag
 * stored beside the save file. download() registers the instance in a static map by key, so a
 * second call with the same key gets the running download's subject. The work runs on an IO
 * thread. Progress reaches the subject on the main thread, while the final progress, completion
 * and errors are pushed onto it from the download thread. getInputStream opens fos,
 * requestAndSaveWithRetry writes to it, and the finally block in download closes it.
 */
package com.quaviro.sled.http.file;

import android.text.TextUtils;

import com.quaviro.sled.exception.CancelException;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.io.InputStreamUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.ProgressListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.extension.ProgressResponseBody;
import okhttp3.extension.ResponseException;

/**
 * 下载器
 */
public abstract class FileDownloader {
    protected String downloadKey;                                                //下载的标识
    protected Observable<ProgressInfo> downloadObserable;
    /**
     * A BehaviorSubject, so a listener added late still receives the latest progress event.
     */
    protected Subject downloadSubject;
    /**
     * Captured in doOnSubscribe; cancel() disposes it, and the read loop and doRequest then see
     * the emitter as disposed.
     */
    protected Disposable subscription;
    protected File saveFile;                                                    //文件的保存路径
    protected File tmpFile;                                                        //文件的下载临时文件
    /**
     * Opened in append mode by getInputStream and closed in download's finally block.
     */
    protected FileOutputStream fos;
    /**
     * Bytes per second, sampled in requestAndSaveWithRetry and reset to 0 once the stream ends.
     */
    protected long speed;
    protected boolean isDownloading;

    /**
     * Retries left after a socket timeout; recursive retries share this count and nothing here
     * restores it.
     */
    protected int retryCount = 3;

    //保存全部下载
    public static HashMap<String, FileDownloader> downloadManager = new HashMap<>();

    public FileDownloader(String downloadKey, File saveFile, File tmpFile) {
        this.downloadKey = downloadKey;
        this.saveFile = saveFile;
        this.tmpFile = tmpFile;

        // Serialized: the last events come from the download's thread, the progress from the main thread.
        downloadSubject = BehaviorSubject.create().toSerialized();
    }

    /**
     * With 2048 bytes already in tmpFile, the request gets "Range: bytes=2048-" plus If-Range with
     * the stored ETag. A 412 or 416 response drops both headers and fetches the whole file again.
     * Disposal is checked after each blocking execute so a cancelled download stops before reading
     * a body.
     */
    protected Response doRequest(OkHttpClient httpClient, Request.Builder requestBuilder, ObservableEmitter<? super ProgressInfo> subscriber) throws Exception {
        if(tmpFile.exists() && tmpFile.length() > 0){
            //如果文件已存在，设置range
            requestBuilder.addHeader("Range", "bytes=" + tmpFile.length() + "-");
            String etagTxt = getEtag();
            if(!TextUtils.isEmpty(etagTxt))
                requestBuilder.addHeader("If-Range", etagTxt);
        }
        Response response = httpClient.newCall(requestBuilder.build()).execute();
        if(subscriber.isDisposed())
            throw new CancelException();

        // 如果服务器返回412 或416，说明需要重新下载
        if(response.code() == 412 || response.code() == 416){
            requestBuilder.removeHeader("If-Range");
            requestBuilder.removeHeader("Range");

            response = httpClient.newCall(requestBuilder.build()).execute();
            if(subscriber.isDisposed())
                throw new CancelException();
        }else {
            if (!response.isSuccessful()) {
                throw new ResponseException(response);
            }
        }
        return response;
    }

    /**
     * Marks this instance as downloading even when it only returns another instance's subject for
     * the same key.
     */
    public Observable<ProgressInfo> download(){
        setDownloading(true);
        FileDownloader oldDownloader = downloadManager.get(downloadKey);
        if(oldDownloader != null){
            // The caller's instance starts no work here; it only observes the download already
            // running for this key.
            return oldDownloader.downloadSubject;
        }
        // Registered before any work starts; the entry is removed in the finally block or by
        // cancel().
        downloadManager.put(downloadKey, FileDownloader.this);
        FileUtil.checkParentFile(saveFile);
        FileUtil.checkParentFile(tmpFile);

        downloadObserable = Observable.create(new ObservableOnSubscribe<ProgressInfo>() {
            @Override
            public void subscribe(ObservableEmitter<ProgressInfo> subscriber) {

                try {
                    downloadStart();
                    // 如果文件存在则删除
                    if (saveFile.exists()) {
                        saveFile.delete();
                    }
                    if (!tmpFile.exists()) {
                        tmpFile.createNewFile();
                    }
                    requestAndSaveWithRetry(subscriber);
                    // An empty result counts as a failure unless a subclass overrides
                    // isCheckSizeZero to return false.
                    if(isCheckSizeZero() && tmpFile.length() == 0){
                        throw new Exception("file size zero!");
                    }
                    tmpFile.renameTo(saveFile);

                    // transferred equals total in this last event, so getPercent reports 100.
                    ProgressInfo info = new ProgressInfo(saveFile.length(), saveFile.length());
                    downloadSubject.onNext(info);

                    Thread.sleep(500);
                    downloadSubject.onComplete();

                    downloadSuccess();

                } catch (Throwable e) {
                    // Cancellation ends quietly, with no error event and no downloadFail call; the
                    // finally block still cleans up.
                    if(e instanceof CancelException)
                        return;
                    e.printStackTrace();
                    // Fatal errors are rethrown at once; other errors go to the subject, and
                    // downloadFail gets the server message when a ResponseException carries one,
                    // else null.
                    Exceptions.throwIfFatal(e);
                    downloadSubject.onError(e);

                    if(e instanceof ResponseException && !TextUtils.isEmpty(((ResponseException) e).getMsg()))
                        downloadFail(((ResponseException) e).getMsg());
                    else
                        downloadFail(null);
                }finally {
                    try {
                        if (fos != null) {
                            fos.close();
                            fos = null;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Runs after success, failure and cancellation alike, so the key is freed for
                    // the next download.
                    downloadManager.remove(downloadKey);
                    setDownloading(false);
                    downloadEnd();
                }
            }
        });

        // Subscribing starts the download on an IO thread and relays its events to downloadSubject
        // on the main thread.
        downloadObserable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        FileDownloader.this.subscription = disposable;
                    }
                })
                .subscribe(downloadSubject);

        // Returns at once; the download continues asynchronously and reports through the subject.
        return downloadSubject;

    }

    /**
     * Reads in 5 MB chunks and appends each chunk to fos. Speed is recomputed once more than 1000
     * ms has passed since the last sample: 3,000,000 bytes over 1500 ms gives 2,000,000 bytes per
     * second.
     */
    protected void requestAndSaveWithRetry(ObservableEmitter<? super ProgressInfo> subscriber) throws Throwable {
        try {
            InputStream is = getInputStream(subscriber);
            final int bufferSize = 1024 * 1024 * 5;
            byte[] bytes = new byte[bufferSize];
            int len;
            long addup = 0, lastWriteTime = System.currentTimeMillis(), newLastWriteTime, distanceTime;
            while ((len = is.read(bytes)) != -1) {
                if(subscriber.isDisposed()){

                    is.close();

                    throw new CancelException();
                }
                fos.write(bytes, 0, len);
                addup += len;

                newLastWriteTime = System.currentTimeMillis();
                distanceTime = (newLastWriteTime - lastWriteTime);
                if(distanceTime > 1000){
                    setSpeed( (1000 * addup) /  distanceTime);
                    addup = 0;
                    lastWriteTime = newLastWriteTime;
                }
            }
            setSpeed(0);
        }catch (SocketTimeoutException e){
            if(retryCount > 0 && !TextUtils.isEmpty(getEtag())) {
                LogPrint.debug("retry:" + saveFile.getAbsolutePath() + ",retryCount:" + retryCount);
                retryCount--;
                requestAndSaveWithRetry(subscriber);
            }else
                throw e;
        }catch (InterruptedIOException e){
            throw new CancelException();
        }
    }

    /**
     * Hooks called on the download thread: start before any file work, success after completion,
     * fail on a non-cancel error, and end in the finally block after every outcome.
     */
    protected void downloadStart(){}
    protected void downloadSuccess(){}
    protected void downloadFail(String msg){}
    protected void downloadEnd(){}

    /**
     * Called again on every attempt, including each timeout retry.
     */
    protected abstract OkHttpClient getHttpClientBuilder() throws Exception;
    protected abstract Request.Builder createRequestBuilder() throws Exception;

    /**
     * prevDownloadSize is read before tmpFile may be deleted. Progress totals add it to the body
     * length and clamp transferred so it never exceeds that sum.
     */
    protected InputStream getInputStream(final ObservableEmitter<? super ProgressInfo> subscriber) throws Exception {
        OkHttpClient httpClient = getHttpClientBuilder();
        Request.Builder requestBuilder = createRequestBuilder();
        Response response = doRequest(httpClient, requestBuilder, subscriber);
        String eTag = response.header("ETag");
        if (!TextUtils.isEmpty(eTag))
            saveEtag(eTag);

        final long prevDownloadSize = tmpFile.length();

        ProgressResponseBody progressResponseBody = new ProgressResponseBody(response.body());
        ProgressListener responseProgressListener = new ProgressListener() {
            @Override
            public void onProgress(long transferred, long total) {
                ProgressInfo info = new ProgressInfo();
                info.transferred = transferred;
                info.total = prevDownloadSize + total;
                if(info.transferred > info.total)
                    info.transferred = info.total;
                subscriber.onNext(info);
            }
        };
        progressResponseBody.setProgressListener(responseProgressListener);
        // A 200 means the server sent the whole file, so the partial file is dropped and recreated
        // by the stream below; otherwise the existing length is given to the listener as its
        // offset.
        if (response.code() == 200) {
            tmpFile.delete();
        } else {
            responseProgressListener.setOffset(prevDownloadSize);
        }
        InputStream is = progressResponseBody.byteStream();
        fos = new FileOutputStream(tmpFile, true);
        return is;
    }

    /**
     * The ETag is kept in a sidecar file named after the save path plus ".etag"; returns null when
     * that file is absent.
     */
    protected String getEtag() throws Exception {
        String etagFilePath = saveFile.getAbsolutePath() + ".etag";
        String etagText = null;
        File etagFile = new File(etagFilePath);
        if(etagFile.exists()){
            FileInputStream is = new FileInputStream(etagFile);
            etagText = InputStreamUtil.readToEnd(is);
        }
        return etagText;
    }

    protected void saveEtag(String etag) throws Exception {
        String etagFilePath = saveFile.getAbsolutePath() + ".etag";
        ByteArrayInputStream is = new ByteArrayInputStream(etag.getBytes());
        InputStreamUtil.saveToFile(is, etagFilePath);
    }

    //获取下载的Subject,用于添加监听器
    public Subject getDownloadSubject() {
        return downloadSubject;
    }

    /**
     * 取消下载
     */
    public void cancel() {
        // Removes the key at once, so a new download with the same key can start before this one's
        // worker finishes.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        downloadManager.remove(downloadKey);
        setDownloading(false);
    }

    public void setDownloading(boolean downloading) {
        isDownloading = downloading;
    }

    public boolean isDownloading(){
        return isDownloading;
    }

    public long getSpeed() {
        return speed;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    /**
     * Subclasses return false to accept empty files.
     */
    protected boolean isCheckSizeZero(){return true;}
}
