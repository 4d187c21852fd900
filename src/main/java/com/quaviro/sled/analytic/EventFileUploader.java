/*
 * Uploads one file to storage and blocks the calling thread until the upload ends. putLogFile
 * wraps an anonymous FileUploader whose request comes from a PutFileRequestBuilder filled with the
 * name, file and access fields. It subscribes to the upload's progress stream and waits on the
 * uploader's monitor until the error or completion callback sets the done flag. A failure is
 * rethrown to the caller.
 */
package com.quaviro.sled.analytic;

import android.text.TextUtils;

import com.quaviro.sled.file.storage.PutFileRequestBuilder;
import com.quaviro.sled.http.file.FileUploader;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.util.ProgressListener;

import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class EventFileUploader{
    /**
     * The uploader gets its builder through this method each time it builds a request, so
     * overriding it changes every request.
     */
    public PutFileRequestBuilder createPutFileRequestContext() {
        return new PutFileRequestBuilder();
    }

    public FileUploader putLogFile(final String fileName, final File file, final String accessId, final Integer accessType, final ProgressListener progressListener) throws Exception {
        // An empty or null name falls back to the file's own name.
        final String finalFileName = TextUtils.isEmpty(fileName) ? file.getName() : fileName;
        final FileUploader fileUploader = new FileUploader("EventFile_"+file.getAbsoluteFile()) {
            @Override
            protected OkHttpClient getHttpClient() throws Exception {
                return CMOkHttpClientFactory.getGlobalOkHttpClient();
            }

            @Override
            protected Request.Builder createRequestBuilder() throws Exception {
                PutFileRequestBuilder requestContext = EventFileUploader.this.createPutFileRequestContext();
                requestContext.setFileName(finalFileName);
                requestContext.setFile(file);
                requestContext.setAccessId(accessId);
                requestContext.setAccessType(accessType);

                return requestContext;
            }
        };

        // Sampling every 500 ms limits progress callbacks to about two per second, however fast
        // bytes move.
        Observable<ProgressInfo> uploadObservable = fileUploader.upload().sample(500, TimeUnit.MILLISECONDS)
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        synchronized (fileUploader){
                            fileUploader.notifyAll();
                        }
                    }
                });
        // These are one-element arrays because the anonymous callbacks can only capture final
        // locals but still have to hand results back to this thread.
        final Throwable[] uploadError = new Throwable[1];
        final boolean[] uploadDone = new boolean[1];
        uploadObservable.subscribe(new Consumer<ProgressInfo>() {
            @Override
            public void accept(ProgressInfo progressInfo) throws Exception {
                if(progressListener!=null) {
                    progressListener.progressTransferred(progressInfo.transferred, progressInfo.total);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // The error is stored before the flag is set, under the same monitor, so the
                // waiting thread sees both together.
                synchronized (fileUploader){
                    uploadError[0] = throwable;
                    uploadDone[0] = true;
                    fileUploader.notifyAll();
                }
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                synchronized (fileUploader){
                    uploadDone[0] = true;
                    fileUploader.notifyAll();
                }
            }
        });

        // This call blocks until the upload ends; this method must not run on the main thread.
        synchronized (fileUploader)
        {
            // The flag is rechecked in a loop because notifyAll also fires from doOnTerminate and
            // could wake the thread early.
            while (!uploadDone[0]) {
                fileUploader.wait();
            }
            if (uploadError[0] != null) {
                if (uploadError[0] instanceof Exception) {
                    throw (Exception) uploadError[0];
                }
                // Throwables that are not Exceptions, such as Errors, are wrapped so the method's
                // throws clause holds.
                throw new Exception(uploadError[0]);
            }
            return fileUploader;
        }
    }
}
