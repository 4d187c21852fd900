package com.quaviro.install;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observable;
import okhttp3.ResponseBody;

/**
 * Downloads a package to a file, reporting the percent done as it goes.
 */
public abstract class DownloaderAbstract {

    /**
     * Writes the stream of {@link #requestStream()} to the file; the file's folder is made if
     * needed. Each whole percent is reported once.
     */
    public Observable<InstallProgress> download(File file) {
        return Observable.create(emitter -> {
            ResponseBody body;
            try {
                body = requestStream();
            } catch (Throwable e) {
                emitter.onError(e);
                return;
            }
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            long total = body.contentLength();
            long done = 0;
            int lastPercent = -1;
            try (InputStream is = body.byteStream(); OutputStream os = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                    done += len;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        emitter.onNext(new InstallProgress().setMessage(onDownloadDescription(percent)).setPercent(percent));
                    }
                }
            }
            if (lastPercent != 100) {
                emitter.onNext(new InstallProgress().setMessage(onDownloadDescription(100)).setPercent(100));
            }
            emitter.onComplete();
        });
    }

    /**
     * Opens the package's download.
     */
    protected abstract ResponseBody requestStream() throws Throwable;

    /**
     * The message shown at the given percent.
     */
    protected abstract String onDownloadDescription(int percent);
}
