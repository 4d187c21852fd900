/*
 * Installs content by downloading a zip archive into an install directory and unpacking it there,
 * and judges availability by which files exist in that directory. install returns an Observable
 * that, on subscribe, takes a lock for the directory, clears it, downloads to tmp.zip while
 * forwarding the downloader's progress, rejects archives that parse as an APK, then unzips,
 * deletes the archive and completes. On failure the directory is cleared and the error is emitted.
 * Subclasses supply the directory, the downloader and the progress text.
 */
package com.quaviro.install.zip;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.quaviro.install.DownloaderAbstract;
import com.quaviro.install.IInstaller;
import com.quaviro.install.InstallProgress;
import com.quaviro.install.apk.ApkPackageUtil;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.util.ZipUtils;
import com.quaviro.utils.exception.PromptException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

import rx.extensions.RxHelper;

public abstract class ZipInstaller implements IInstaller {

    /**
     * Keyed by the install directory's absolute path, so installs from different instances that
     * target the same directory take turns; entries are never removed.
     */
    protected static HashMap<String, ReentrantLock> lockHashMap = new HashMap<>();

    @Override
    public boolean isAvailable(Context context, String entryPoint) {
        File installDir = getInstallDir();
        boolean available = false;
        // With no entry point, the content counts as available when the directory exists and lists
        // at least one entry.
        if(TextUtils.isEmpty(entryPoint)) {
            available = installDir.exists() && !ArrayUtil.isEmpty(installDir.list());
        }
        else {
            // Backslashes become slashes and any query or fragment is cut off before the file
            // check, e.g. "web\index.html?a=1#top" becomes "web/index.html", checked under the
            // install directory.
            entryPoint = entryPoint.replace("\\", "/");
            int qIndex = entryPoint.indexOf("?");
            int sharpIndex = entryPoint.indexOf("#");
            if(qIndex == -1) qIndex = entryPoint.length();
            if(sharpIndex == -1) sharpIndex = entryPoint.length();
            int lastIndex = Math.min(qIndex, sharpIndex);
            entryPoint = entryPoint.substring(0, lastIndex);
            File entryPointFile = new File(installDir.getAbsolutePath() + "/" +entryPoint);
            available = entryPointFile.exists();
        }
        return available;
    }

    @Override
    public Observable<InstallProgress> install(Context context) {
        return Observable.create(new ObservableOnSubscribe<InstallProgress>() {
            @Override
            public void subscribe(ObservableEmitter<InstallProgress> emitter) throws Exception {

                ReentrantLock lock = null;
                try {
                    File installDir = getInstallDir();
                    // Only the lookup and creation happen under the map's monitor, so waiting for
                    // one directory's lock does not block installs into other directories.
                    synchronized (lockHashMap) {
                        lock = lockHashMap.get(installDir.getAbsolutePath());
                        if(lock == null) {
                            lock = new ReentrantLock();
                            lockHashMap.put(installDir.getAbsolutePath(), lock);
                        }
                    }
                    // Blocks until any other install into the same directory has finished.
                    lock.lock();

                    // Clearing first keeps files from an earlier install from mixing with the new
                    // content.
                    FileUtil.clearFolder(installDir);

                    File zipFile = new File(installDir.getAbsolutePath() + "/tmp.zip");
                    DownloaderAbstract downloader = getDownloader();
                    // Each progress message from the download is passed on to this subscriber
                    // before unpacking starts.
                    RxHelper.runSync(downloader.download(zipFile), msg -> {
                        emitter.onNext(msg);
                    });

                    emitter.onNext(new InstallProgress().setMessage(onInstallingDescription()).setPercent(100));
                    // If the downloaded file reads as an APK package, installation stops with a
                    // PromptException and nothing is unzipped.
                    PackageInfo packageInfo = ApkPackageUtil.getPackageInfoFromPath(context, zipFile.getAbsolutePath());
                    if(packageInfo != null){
                        throw new PromptException("检测到这是一个apk，但配置的并不是原生应用，请检查一下配置是否有误");
                    }
                    ZipUtils.unzip(zipFile.getAbsolutePath(), installDir.getAbsolutePath());
                    // The temporary archive is removed so only the unpacked content remains in the
                    // directory.
                    zipFile.delete();
                    emitter.onComplete();
                } catch (Throwable e) {
                    e.printStackTrace();
                    // A non-null lock means the directory was resolved and locked, so any partial
                    // download or unpack is wiped.
                    if(lock != null){
                        FileUtil.clearFolder(getInstallDir());
                    }
                    emitter.onError(e);
                }
                finally {
                    // Runs on both the success and the error path, so the next waiting install can
                    // proceed.
                    if(lock != null){
                        lock.unlock();
                    }
                }
            }
        });
    }

    @Override
    public boolean uninstall(Context context) {
        File installDir = getUninstallDir();
        FileUtil.clearFolder(installDir);
        // Succeeds when, after clearing, the directory is missing or empty, per the
        // empty-entry-point check.
        return !isAvailable(context, null);
    }

    /**
     * Hook that defaults to the install directory; subclasses can override it to clear a different
     * folder.
     */
    protected File getUninstallDir(){
        return getInstallDir();
    }

    /**
     * 获得安装目录
     * @return 目录
     */
    public abstract File getInstallDir();

    /**
     * 获得下载器
     * @return 下载器
     */
    public abstract DownloaderAbstract getDownloader();
    /**
     * 获得进度描述
     * @return 进度描述
     */
    public abstract String onInstallingDescription();
}
