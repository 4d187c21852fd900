package com.quaviro.sled.app;

import android.content.Intent;
import android.text.TextUtils;

import bingo.link.appcontainer.AppContainerApi;
import com.quaviro.app.remote.PullAppCacheService;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.fragment.AppDownloadManageFragment;
import com.quaviro.sled.http.file.FileDownloader;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.module.IAppApi;
import com.quaviro.sled.util.ZipUtils;
import android.app.Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Downloads and installs the market's apps: the package is fetched from the app's download url,
 * unpacked into the app's install folder and the app recorded. Each step is broadcast
 * (DOWNLOAD_BROADCAST with "url", "type" 0 start, 1 progress with "progress", 2 end), and
 * APP_CHANGED_BROADCAST once an app is installed. While apps download, a notification (opening the
 * download manager) tells how many.
 */
public class DownloadManager {
    public static final String DOWNLOAD_BROADCAST = "com.quaviro.sled.app.DOWNLOAD_BROADCAST";
    public static final String APP_CHANGED_BROADCAST = "com.quaviro.sled.app.APP_CHANGED_BROADCAST";

    /**
     * A download listener that also hears whether the app got installed.
     */
    public interface DownloadAndInstallListener extends IAppApi.DownloadListener {
        void onInstalled();

        void onCancelInstall();
    }

    private static final DownloadManager instance = new DownloadManager();

    protected final Map<String, DownloadContext> downloadingMap = new HashMap<>();
    protected final List<DownloadContext> downloadContextHistoryList = new ArrayList<>();

    public static DownloadManager getInstance() {
        return instance;
    }

    /**
     * Starts downloading and installing the app; when it is downloading already, the listener
     * takes the running download's place.
     */
    public static void downloadApp(Activity activity, AppModel appModel, IAppApi.DownloadListener listener) {
        getInstance().download(appModel, listener);
    }

    protected synchronized DownloadContext download(AppModel appModel, IAppApi.DownloadListener listener) {
        String url = HttpRequestClient.getFileUrl(appModel.getDownloadUrl());
        DownloadContext running = downloadingMap.get(url);
        if (running != null && !running.cancel) {
            running.downloadListener = listener;
            return running;
        }
        File installDir = AppContainerApi.getInstallDir(appModel);
        DownloadContext context = new DownloadContext();
        context.url = url;
        context.appModel = appModel;
        context.downloadListener = listener;
        context.savePath = installDir.getAbsolutePath() + ".pkg";
        context.fileDownloader = new FileDownloader(url, new File(context.savePath), new File(context.savePath + ".tmp")) {
            @Override
            protected OkHttpClient getHttpClientBuilder() {
                return CMOkHttpClientFactory.getGlobalOkHttpClient();
            }

            @Override
            protected Request.Builder createRequestBuilder() {
                return new Request.Builder().url(url);
            }
        };
        downloadingMap.put(url, context);
        downloadContextHistoryList.remove(findHistory(url));
        downloadContextHistoryList.add(0, context);

        context.state = DownloadContext.State.DOWNLOADING_START;
        broadcast(context, 0);
        // an open download manager lists it; the notification of the running downloads opens one
        CMBaseApplication.Instance.sendLocalBroadcast(new Intent(AppDownloadManageFragment.CHANGE_DOWNLOAD_MANAGE_LIST_ACTION));
        refreshNotification();
        if (listener != null) listener.downloadStart();

        context.fileDownloader.download()
                .observeOn(Schedulers.io())
                .subscribe(progress -> onProgress(context, progress),
                        error -> onFail(context, error),
                        () -> onDownloaded(context));
        return context;
    }

    protected void onProgress(DownloadContext context, ProgressInfo progress) {
        if (context.cancel) return;
        context.state = DownloadContext.State.DOWNLOADING;
        context.downloadSize = progress.transferred;
        context.size = progress.total;
        int percent = progress.getPercent();
        if (context.progress != null && context.progress == percent) return;
        context.progress = percent;
        broadcast(context, 1);
        BaseApplication.uiHandler.post(this::refreshNotification);
        if (context.downloadListener != null) context.downloadListener.downloadUpdate(percent);
    }

    /**
     * Unpacks the package into the app's install folder (a native app's apk goes to the system
     * installer) and records the app.
     */
    protected void onDownloaded(DownloadContext context) {
        if (context.cancel) return;
        File pkg = new File(context.savePath);
        try {
            if (context.appModel.getAppFrameworkType() == AppModel.NATIVE_APP) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(com.quaviro.sled.util.UriUtil.fromFile(pkg), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                CMBaseApplication.Instance.startActivity(intent);
            } else {
                File installDir = AppContainerApi.getInstallDir(context.appModel);
                FileUtil.clearFolder(installDir);
                installDir.mkdirs();
                ZipUtils.unzip(pkg.getAbsolutePath(), installDir.getAbsolutePath());
                pkg.delete();
            }
            AppModel local = AppModel.getByCode(context.appModel.getCode());
            if (local != null && local != context.appModel) {
                context.appModel.setOrder(local.getOrder());
                local.delete();
            }
            context.appModel.save();
            // the container's cached app info follows, or opening the app would offer this version again
            PullAppCacheService.getInstance().pull(null);
            context.state = DownloadContext.State.SUCCESS;
        } catch (Throwable e) {
            onFail(context, e);
            return;
        }
        finish(context);
        CMBaseApplication.Instance.sendLocalBroadcast(new Intent(APP_CHANGED_BROADCAST));
        IAppApi.DownloadListener listener = context.downloadListener;
        if (listener != null) listener.downloadComplete(true, false, null);
        if (listener instanceof DownloadAndInstallListener) ((DownloadAndInstallListener) listener).onInstalled();
    }

    protected void onFail(DownloadContext context, Throwable error) {
        if (context.cancel) return;
        context.setError(error);
        finish(context);
        if (context.downloadListener != null) context.downloadListener.downloadComplete(false, false, context.errorMsg);
    }

    protected synchronized void finish(DownloadContext context) {
        downloadingMap.remove(context.url);
        FileDownloader.downloadManager.remove(context.url);
        broadcast(context, 2);
        BaseApplication.uiHandler.post(this::refreshNotification);
    }

    /** Shows how many apps are downloading and how fast, or removes the notice once none is. */
    protected void refreshNotification() {
        int count;
        long speed = 0;
        synchronized (this) {
            count = downloadingMap.size();
            for (DownloadContext context : downloadingMap.values()) speed += context.fileDownloader.getSpeed();
        }
        if (count > 0) DownloadAppTaskNotification.getInstance(CMBaseApplication.Instance).refresh(count, speed);
        else DownloadAppTaskNotification.getInstance(CMBaseApplication.Instance).cancel();
    }

    public synchronized DownloadContext getDownloadContext(String url) {
        return downloadingMap.get(url);
    }

    /**
     * The downloads of this run, the latest first.
     */
    public List<DownloadContext> getDownloadContextHistoryList() {
        return downloadContextHistoryList;
    }

    public void cancel(String url) {
        DownloadContext context;
        synchronized (this) {
            context = downloadingMap.get(url);
            if (context == null) return;
            context.cancel();
        }
        finish(context);
        IAppApi.DownloadListener listener = context.downloadListener;
        if (listener != null) listener.downloadComplete(false, true, null);
        if (listener instanceof DownloadAndInstallListener) ((DownloadAndInstallListener) listener).onCancelInstall();
    }

    protected DownloadContext findHistory(String url) {
        for (DownloadContext context : downloadContextHistoryList) {
            if (TextUtils.equals(context.url, url)) return context;
        }
        return null;
    }

    protected void broadcast(DownloadContext context, int type) {
        Intent intent = new Intent(DOWNLOAD_BROADCAST);
        intent.putExtra("url", context.url);
        intent.putExtra("type", type);
        if (context.progress != null) intent.putExtra("progress", context.progress.intValue());
        CMBaseApplication.Instance.sendLocalBroadcast(intent);
    }
}
