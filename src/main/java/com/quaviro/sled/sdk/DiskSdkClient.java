/*
 * Adapts the shared disk SDK base client to this app by supplying the login user id, a Retrofit
 * service for the disk URL, a lazily built OkHttp client, and headers naming the app, device and
 * OS. Downloads are wrapped so that on completion the parent directory tasks are refreshed and
 * changed parents are broadcast locally. The owner's next waiting download is then started on a
 * new thread. Before a share is created, recipients from other companies must share the user's
 * disk configuration.
 */
package com.quaviro.sled.sdk;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sdk.disk.BaseDiskSdkClient;
import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.common.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.IDiskSdkService;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.httpclient.RetrofitRequestClient;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.DiskShareModel;
import com.quaviro.sled.model.DownloadDiskModel;
import com.quaviro.sled.model.DownloadDiskTaskModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.DeviceUniqueIdFactory;
import com.quaviro.sled.util.DirectoryUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class DiskSdkClient extends BaseDiskSdkClient {
    /**
     * The service is built here, so the instance is usable as soon as getInstance returns it.
     */
    private DiskSdkClient(){
        initSdkService();
    }

    protected static DiskSdkClient instance;
    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static DiskSdkClient getInstance(){
        if(instance == null){
            instance = new DiskSdkClient();
        }
        return instance;
    }

    @Override
    public String getLoginUserId() {
        // Read on each call, so it follows the current login.
        return ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
    }

    protected IDiskSdkService diskSdkService;
    public void initSdkService(){
        // Called from the constructor; calling it again replaces the service with a new one for
        // the same URL.
        diskSdkService = RetrofitRequestClient.getInstance().createService(ATCompileUtil.DISK_URL, IDiskSdkService.class);
    }

    protected OkHttpClient okHttpClient;
    @Override
    public OkHttpClient getHttpClient() throws Exception {
        // Built once and reused, with a 20 s connect timeout and 60 s read and write timeouts.
        if (okHttpClient == null) {
            okHttpClient = CMOkHttpClientFactory.getInstance().createOkHttpClientBuilder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();

        }
        return okHttpClient;
    }

    @Override
    public Request.Builder createRequestBuilder() {
        Request.Builder reqBuilder = new Request.Builder();
        Map<String, String> deviceInfo = CMBaseApplication.getDeviceInfo();
        reqBuilder.addHeader("appId", "MobileDrive");
        reqBuilder.addHeader("appVersion", AppGlobal.versionName);
        reqBuilder.addHeader("deviceId", DeviceUniqueIdFactory.generateDeviceUniqueId(BaseApplication.Instance));
        // The os value is sent both as os and as user-agent.
        reqBuilder.addHeader("os", deviceInfo.get("os"));
        reqBuilder.addHeader("user-agent", deviceInfo.get("os"));
        reqBuilder.addHeader("okhttpRetryCount", "0");
        return reqBuilder;
    }

    @Override
    public void downloadFile(final DownloadDiskModel downloadDiskModel, DiskShareModel diskModel, final Observer<ProgressInfo> subscriber) throws Exception {
        // A task model is replaced by the stored DownloadDiskModel with the same id before the
        // base download runs.
        DownloadDiskModel finalDownloadDiskModel1 = downloadDiskModel;
        if (finalDownloadDiskModel1 instanceof DownloadDiskTaskModel) {
            finalDownloadDiskModel1 = DownloadDiskModel.getById(downloadDiskModel.getId());
        }
        DownloadDiskModel finalDownloadDiskModel = finalDownloadDiskModel1;
        // Every event is forwarded only when a caller observer is given, so subscriber may be
        // null.
        super.downloadFile(finalDownloadDiskModel, diskModel, new Observer<ProgressInfo>() {
            @Override
            public void onSubscribe(Disposable d) {
                if (subscriber != null) {
                    subscriber.onSubscribe(d);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (subscriber != null) {
                    subscriber.onError(e);
                }
            }

            @Override
            public void onNext(ProgressInfo progressInfo) {
                if (subscriber != null) {
                    subscriber.onNext(progressInfo);
                }
            }

            @Override
            public void onComplete() {
                // Parent states are updated before the caller sees onComplete, so its handler can
                // read the refreshed states.
                updateParentState(finalDownloadDiskModel);
                if (subscriber != null) {
                    subscriber.onComplete();
                }
            }
        });
    }

    @Override
    public IDiskSdkService _getDiskSdkService() {
        return diskSdkService;
    }

    @Override
    public String getTempDirectory() {
        return DirectoryUtil.getTempDirectory();
    }

    /**
     * Walks up from a finished item. For each task with the given id that has a parent id, it
     * refreshes every parent's directory state and broadcasts it when the state is non-zero. It
     * then recurses to the grandparents, and for a top-level parent it starts the owner's first
     * waiting download.
     */
    protected void updateParentState(DownloadDiskModel diskModel) {
        List<DownloadDiskTaskModel> taskModelList = DownloadDiskTaskModel.getTaskListById(diskModel.getId());
        for (DownloadDiskTaskModel taskModel : taskModelList) {
            if (TextUtils.isEmpty(taskModel.getParentId())) {
                continue;
            }

            List<DownloadDiskTaskModel> parentTaskModelList = DownloadDiskTaskModel.getTaskListById(taskModel.getParentId());
            for (DownloadDiskTaskModel parent : parentTaskModelList) {
                DownloadDiskTaskModel.updateDirState(parent);
                if (parent.getState() != 0) {
                    // state发生变化需要通知下
                    Intent intent = new Intent("DISK_SDK_DOWNLOAD_COMPLETE_ACTION");
                    intent.putExtra("model", parent);
                    LocalBroadcastManager.getInstance(BaseApplication.Instance).sendBroadcast(intent);
                }
                // The recursion stops at tasks with no parent id, because the loop above skips
                // them.
                updateParentState(parent);

                DownloadDiskTaskModel nextDownloadTask = DownloadDiskTaskModel.getFirstWaitStateDownload(parent.getTaskOwner());
                // Only a parent with no parent of its own starts the next download, so this
                // happens at the top of the chain.
                if (nextDownloadTask != null && TextUtils.isEmpty(parent.getParentId())) {
                    final DownloadDiskModel nextDownloadDiskModel = DownloadDiskModel.getById(nextDownloadTask.getId());
                    if (nextDownloadDiskModel != null) {
                        // The next download runs on its own thread with a null second argument,
                        // and any error it throws is only printed.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    downloadFile(nextDownloadDiskModel, null);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                }
            }
        }
    }

    /**
     * Collects recipient ids and the distinct company codes that are non-empty and not the user's
     * own company. If any codes remain, the disk API must confirm one disk configuration or a
     * CustomException is thrown. Example: recipients from A, A and the user's own company give
     * eCodes [A].
     */
    public String createShareBySelector(DiskModel diskModel, List<SelectorModel> shareToSelectorModels) throws Throwable{
        //检查是否可以分享给这些人
        List<String> shareTo = new ArrayList<String>();
        ArrayList<String> eCodes = new ArrayList<String>();
        // A null or empty list shares to an empty id list and skips the configuration check.
        if(shareToSelectorModels != null && !shareToSelectorModels.isEmpty()){
            for (SelectorModel selectorModel : shareToSelectorModels) {
                shareTo.add(selectorModel.getId());
                String ecode = selectorModel.getECode();
                if(TextUtils.isEmpty(ecode) || LoginInfo.isSameCompany(ecode) || eCodes.contains(ecode)) continue;
                eCodes.add(ecode);
            }
        }

        if(!eCodes.isEmpty()){
            boolean isSameDiskConfig = ModuleApiManager.getDisk2Api().checkIsSameDiskConfig(eCodes);
            if(!isSameDiskConfig){
                throw new CustomException(R.string.can_not_share_it_with_these_friends);
            }
        }
        return super.createShare(diskModel, shareTo, null);
    }
}
