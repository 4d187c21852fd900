/*
 * Uploads a request body supplied by a subclass. Progress is reported through a BehaviorSubject,
 * and the response and its body text are kept for callers. Uploads are registered in a static map
 * by key. A second upload() for a key already in progress returns the running upload's subject,
 * and on completion it copies that upload's response and text into the new instance. The work runs
 * on an IO thread with progress throttled to about once per second. Any failure, cancellation
 * included, is recorded so that getResponse can rethrow it.
 */
package com.quaviro.sled.http.file;

import com.quaviro.sled.exception.CancelException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Action;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.extension.ProgressRequestBody;

/**
 * 上传器
 */
public abstract class FileUploader {
    protected String uploadKey;
    protected BehaviorSubject uploadSubject;
    protected Observable<ProgressInfo> uploadObserable;
    /**
     * Set while subscribing in upload(); cancel() disposes it.
     */
    protected DisposableObserver subscription;
    protected Response response;
    protected String responseText;
    /**
     * Set on any failure, including cancellation; getResponse rethrows it.
     */
    protected Exception uploadException;
    /**
     * Checked together with the emitter's disposed state on each progress callback.
     */
    protected boolean isCancel;

    //保存全部上传
    public static HashMap<String, FileUploader> uploadManager = new HashMap<>();

    public FileUploader(String uploadKey) {
        this.uploadKey = uploadKey;

        uploadSubject = BehaviorSubject.create();
    }

    public Observable<ProgressInfo> upload() throws Exception {
        final FileUploader oldUploader = uploadManager.get(uploadKey);
        if(oldUploader != null){
            // Copies the running upload's results on completion, so getResponse and
            // getResponseText work on this instance as well.
            return oldUploader.uploadSubject.doOnComplete(new Action() {
                @Override
                public void run() throws Exception {
                    try {
                        response = oldUploader.response;
                        responseText = oldUploader.responseText;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        uploadManager.put(uploadKey, FileUploader.this);

        uploadObserable = Observable.create(new ObservableOnSubscribe<ProgressInfo>() {
            @Override
            public void subscribe(final ObservableEmitter<ProgressInfo> emitter) throws Exception {
                try {
                    OkHttpClient httpClient = getHttpClient();
                    Request.Builder requestBuilder = createRequestBuilder();
                    Request request = requestBuilder.build();

                    // Throwing CancelException from the progress callback aborts the body write.
                    // lastTime starts at 0, so the first callback always emits and later ones emit
                    // only after more than 1000 ms.
                    ProgressRequestBody progressRequestBody = new ProgressRequestBody(requestBuilder.build().body()){
                        long lastTime = 0;
                        @Override
                        public void progress(long len, long total) {
                            if(emitter.isDisposed() || isCancel)
                                throw new CancelException();

                            long newTime = System.currentTimeMillis();
                            if(newTime - lastTime > 1000) {
                                lastTime = newTime;
                                ProgressInfo info = new ProgressInfo();
                                info.transferred = len;
                                info.total = total;
                                emitter.onNext(info);
                            }
                        }
                    };
                    // Rebuilds the request with its original method and the wrapped body, so
                    // progress is reported as bytes are written.
                    requestBuilder = request.newBuilder().method(request.method(), progressRequestBody);
                    Call call = httpClient.newCall(requestBuilder.build());
                    response = call.execute();
                    // Reads the whole response body into a string on the IO thread.
                    responseText = response.body().string();
                    emitter.onComplete();
                } catch (Throwable e) {
                    // Throwables that are not Exceptions are wrapped so getResponse can rethrow
                    // them.
                    if(e instanceof Exception)
                        uploadException = (Exception) e;
                    else
                        uploadException = new RuntimeException(e);
                    // Cancellation sends no error event; the finally block still frees the key.
                    if(e instanceof CancelException){
                        return;
                    }

                    Exceptions.throwIfFatal(e);
                    // Anything thrown while delivering the error is printed, not propagated.
                    try {
                        emitter.onError(e);
                    }catch (Throwable e1){
                        e1.printStackTrace();
                    }
                }finally {
                    uploadManager.remove(uploadKey);
                }
            }
        });

        // No observeOn is used here, so subject events arrive on the IO thread.
        uploadObserable
                .subscribeOn(Schedulers.io())
                .subscribe(subscription = new DisposableObserver<ProgressInfo>() {
                    @Override
                    public void onNext(ProgressInfo o) {
                        uploadSubject.onNext(o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        uploadSubject.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        uploadSubject.onComplete();
                    }
                });

        return uploadSubject;
    }

    /**
     * 取消上传
     */
    public void cancel() {
        // After disposal, the next progress callback sees the emitter disposed and throws
        // CancelException.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    public BehaviorSubject getUploadSubject() {
        return uploadSubject;
    }

    public Response getResponse() throws Exception {
        if(uploadException != null)
            throw uploadException;
        return response;
    }

    public String getResponseText() throws IOException {
        return responseText;
    }

    protected abstract OkHttpClient getHttpClient() throws Exception;
    protected abstract Request.Builder createRequestBuilder() throws Exception;
}
