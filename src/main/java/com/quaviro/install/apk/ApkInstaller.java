package com.quaviro.install.apk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.quaviro.install.DownloaderAbstract;
import com.quaviro.install.IInstaller;
import com.quaviro.install.InstallProgress;
import com.quaviro.sled.util.UriUtil;
import com.quaviro.utils.exception.PromptException;

import java.io.File;

import io.reactivex.Observable;
import rx.extensions.RxHelper;

/**
 * Installs a native app: downloads its apk and hands it to the system installer. It counts as
 * installed when its package is on the device at the expected version or newer.
 */
public abstract class ApkInstaller implements IInstaller {

    @Override
    public boolean isAvailable(Context context, String entryPoint) {
        PackageInfo packageInfo = ApkPackageUtil.getInstalledPackageInfo(context, getNativeCode());
        return packageInfo != null && packageInfo.versionCode >= getNativeVersionNum();
    }

    @Override
    public Observable<InstallProgress> install(Context context) {
        return Observable.create(emitter -> {
            try {
                File apkFile = getTmpInstallFile();
                RxHelper.runSync(getDownloader().download(apkFile), emitter::onNext);
                PackageInfo packageInfo = ApkPackageUtil.getPackageInfoFromPath(context, apkFile.getAbsolutePath());
                if (packageInfo == null) {
                    throw new PromptException(String.format("%s的安装包不是apk", name()));
                }
                emitter.onNext(new InstallProgress().setMessage(String.format("正在安装%s", name())).setPercent(100));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(UriUtil.fromFile(apkFile), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
                emitter.onComplete();
            } catch (Throwable e) {
                emitter.onError(e);
            }
        });
    }

    @Override
    public boolean uninstall(Context context) {
        if (ApkPackageUtil.getInstalledPackageInfo(context, getNativeCode()) != null) {
            Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + getNativeCode()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return true;
    }

    public abstract File getTmpInstallFile();

    public abstract String getNativeCode();

    public abstract int getNativeVersionNum();

    public abstract DownloaderAbstract getDownloader();

    /**
     * The package's name for messages.
     */
    public abstract String name();
}
