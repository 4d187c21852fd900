/*
 * Uploads one local video file through TXUGCPublish and exposes its progress as an RxJava stream.
 * uploadAsync records the uploader in a static map keyed by file path, runs the publish on an io
 * thread and relays its events into a BehaviorSubject. A later uploader for a path still in
 * progress subscribes to the first one's subject instead of starting again. uploadSync blocks the
 * caller until that stream terminates and returns the stored result.
 */
package com.quaviro.ugcupload;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.exception.CancelException;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.sled.rx.EmptyNextAction;
import com.quaviro.sled.rx.EmptyThrowableAction;
import com.quaviro.ugcupload.videoupload.TXUGCPublish;
import com.quaviro.ugcupload.videoupload.TXUGCPublishTypeDef;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Action;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class TXUGCUploader {

    public interface IUploaderSignature{
        String signature() throws Throwable;
    }

    /**
     * In-flight uploads by local path. An entry lives from uploadAsync until the publish routine's
     * finally block, which lets concurrent requests for the same file share one upload.
     */
    public static HashMap<String,TXUGCUploader> uploadManager = new HashMap<>();
    public static IUploaderSignature uploaderSignature;
    protected TXUGCPublish txugcPublish;
    protected TXUGCPublishTypeDef.TXPublishResult result;
    protected String localFilePath;
    protected Observable<ProgressInfo> uploadObserable;
    /**
     * Replays the latest progress to late subscribers, so a caller joining a running upload sees
     * the current state at once.
     */
    protected BehaviorSubject uploadSubject;
    protected DisposableObserver subscription;

    public TXUGCUploader(String filePath){
        this.localFilePath = filePath;
        txugcPublish = new TXUGCPublish(BaseApplication.Instance, "carol_test");       // 注意APPName需要填写您自己注册的APPName
        uploadSubject = BehaviorSubject.create();
    }

    public TXUGCPublishTypeDef.TXPublishResult uploadSync(final Observer<ProgressInfo> observer) throws Throwable{
        final boolean[] ended = new boolean[1];
        // sample passes on at most one progress value per 500 ms window. For example, ten
        // callbacks in one window reach the observer as just the last one.
        Observable<ProgressInfo> observable = uploadAsync()
                .sample(500, TimeUnit.MILLISECONDS)
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        synchronized (TXUGCUploader.this) {
                            ended[0] = true;
                            TXUGCUploader.this.notifyAll();
                        }
                    }
                });
        if(observer == null)
            observable.subscribe(new EmptyNextAction(), new EmptyThrowableAction());
        else observable.subscribe(observer);
        synchronized (this) {
            while (!ended[0]) TXUGCUploader.this.wait();
        }

        // Errors go only to the observer, not to this method's caller, who gets whatever result
        // was stored.
        return result;
    }

    public Observable<ProgressInfo> uploadAsync() throws Exception {
        final TXUGCUploader uploader = uploadManager.get(localFilePath);
        if(uploader != null) {
            // Joining path: this instance starts nothing and copies the owning uploader's result
            // when that subject completes.
            return uploader.uploadSubject.doOnComplete(new Action() {
                @Override
                public void run() throws Exception {
                    result = uploader.result;
                }
            });
        }

        uploadManager.put(localFilePath, TXUGCUploader.this);
        uploadObserable = Observable.create(new ObservableOnSubscribe<ProgressInfo>() {
            @Override
            public void subscribe(ObservableEmitter<ProgressInfo> emitter) throws Exception {
                try {
                    TXUGCUploader.this.txugcPublish.setListener(new TXUGCUploadListener(emitter));
                    TXUGCPublishTypeDef.TXPublishParam param = new TXUGCPublishTypeDef.TXPublishParam();
                    // The static signature provider is read each time an upload starts, on the io
                    // thread.
                    param.signature = uploaderSignature.signature();
                    param.videoPath = TXUGCUploader.this.localFilePath;
                    int res = TXUGCUploader.this.txugcPublish.publishVideo(param);
                    if (res != 0) {
                        // A non-zero code from publishVideo becomes an exception so it takes the
                        // same failure path as other errors.
                        throw new CustomException("\u4e0a\u4f20\u5931\u8d25\uff0cUGC\u9519\u8bef\u7801\uff1a" + res);
                    }
                    emitter.onComplete();
                } catch (Throwable e) {
                    // Every failure, a cancel included, leaves a result with retCode 999 and the
                    // exception message.
                    TXUGCUploader.this.result = new TXUGCPublishTypeDef.TXPublishResult();
                    TXUGCUploader.this.result.retCode = 999;
                    TXUGCUploader.this.result.descMsg = e.getMessage();

                    // A cancel completes the stream normally rather than erroring. throwIfFatal
                    // rethrows fatal errors, and an error the emitter cannot deliver is only
                    // printed.
                    if (!(e instanceof CancelException)) {
                        Exceptions.throwIfFatal(e);
                        try {
                            emitter.onError(e);
                        } catch (Throwable e2) {
                            e2.printStackTrace();
                        }
                        return;
                    }
                    emitter.onComplete();
                }finally {
                    uploadManager.remove(localFilePath);
                }
            }
        });
        // Subscribing here starts the upload immediately, whether or not anyone subscribes to the
        // returned subject.
        uploadObserable
                .subscribeOn(Schedulers.io())
                .subscribe(subscription = new DisposableObserver<ProgressInfo>() {
                    @Override
                    public void onNext(ProgressInfo value) {
                        uploadSubject.onNext(value);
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

    public BehaviorSubject getUploadSubject(){
        return uploadSubject;
    }

    public void cancel(){
        // Disposing first stops events reaching the subject. The publish is then cancelled even if
        // no upload was started.
        if(subscription != null && !subscription.isDisposed()){
            subscription.dispose();
        }
        txugcPublish.canclePublish();
    }

    class TXUGCUploadListener implements TXUGCPublishTypeDef.ITXVideoPublishListener {
        protected ObservableEmitter<ProgressInfo> emitter;
        public TXUGCUploadListener(ObservableEmitter<ProgressInfo> emitter){
            this.emitter = emitter;
        }

        @Override
        public void onPublishProgress(long uploadBytes, long totalBytes) {
            ProgressInfo info = new ProgressInfo();
            info.transferred = uploadBytes;
            info.total = totalBytes;
            emitter.onNext(info);
        }

        @Override
        public void onPublishComplete(TXUGCPublishTypeDef.TXPublishResult result) {
            // Only stores the result; the stream's completion is driven by the publish routine,
            // not by this callback.
            TXUGCUploader.this.result = result;
        }
    }
}
