/*
 * Renders one file row of the download list and lets the user pause, restart or open the file.
 * setModel binds a file task, disposing any earlier progress subscription, and chooses the error,
 * finished or in-progress look from the model's state and whether the final file exists. While a
 * FileDownloader is registered under the model's download key, progress events update the
 * downloaded size and speed, and completion rebinds the row through setModel. The option icon
 * cancels a running download, restarts a stopped one with a fresh subscriber, or opens the details
 * once the file exists, as tapping the row does.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.disk.Disk2Util;
import com.quaviro.sled.disk2.R;
import com.quaviro.sled.fragment.Disk2DetailFragment;
import com.quaviro.sled.http.file.FileDownloader;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.DownloadDiskModel;
import com.quaviro.sled.model.DownloadDiskTaskModel;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.sled.util.UITools;

import io.reactivex.observers.DisposableObserver;

import java.io.File;

/**
 * 传输列表条目(下载文件)
 */
public class Disk2DownloadFileItemView extends FrameLayout {

    protected ImageView iconView;
    protected TextView nameView;
    protected TextView speedView;
    protected View sizeLayout;
    protected TextView downloadSizeView;
    protected TextView sizeView;
    protected TextView hintView;
    protected ImageView optionView;
    protected DownloadDiskModel model;
    /**
     * Taken from the model in setModel; the final file's existence marks the download done, and
     * the temp file's length gives progress while it is not.
     */
    protected File file;
    protected File tmpFile;
    /**
     * At most one live subscriber per row, since both createProgressSubscriber and setModel
     * dispose the previous one.
     */
    protected DisposableObserver<ProgressInfo> progressInfoSubscriber;
    /**
     * Has a visible effect only while a downloader is still registered, because setSpeedView
     * returns early otherwise.
     */
    protected Runnable zeroSpeedRunnable = new Runnable() {
        @Override
        public void run() {
            setSpeedView(0);
        }
    };

    public Disk2DownloadFileItemView(Context context) {
        super(context);
        initialize();
    }

    public Disk2DownloadFileItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public Disk2DownloadFileItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    protected void initialize() {
        inflate(getContext(), R.layout.disk2_download_file_item_view, this);
        iconView = (ImageView) findViewById(R.id.icon_view);
        nameView = (TextView) findViewById(R.id.name_view);
        speedView = (TextView) findViewById(R.id.speed_view);
        sizeLayout = findViewById(R.id.size_layout);
        downloadSizeView = (TextView) findViewById(R.id.download_size_view);
        sizeView = (TextView) findViewById(R.id.size_view);
        hintView = (TextView) findViewById(R.id.hint_view);
        optionView = (ImageView) findViewById(R.id.option_view);
        optionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception is printed and swallowed, so a click cannot crash the list.
                try {
                    // An existing final file means the download is done, so the icon behaves like
                    // a tap on the row.
                    if (file.exists()) {
                        gotoDetailListener.onClick(Disk2DownloadFileItemView.this);
                        return;
                    }
                    // Whether a downloader is registered under the key decides between stopping
                    // and restarting.
                    FileDownloader downloader = FileDownloader.downloadManager.get(model.getDownloadKey());
                    if (downloader != null) {
                        //正在下载
                        DiskSdkClient.getInstance().cancelDownload(model);//停止下载任务
                        // The row switches to its stopped look right away rather than waiting for
                        // a callback.
                        speedView.setVisibility(INVISIBLE);
                        optionView.setImageResource(R.drawable.disk2_transport_state_restart);
                    } else {
                        //下载已停止
                        Disk2Util.download(getContext(), model, createProgressSubscriber());//开始下载
                        // Shows 0/s only if the new download is already registered; otherwise
                        // setSpeedView leaves the row unchanged.
                        setSpeedView(0);
                        optionView.setImageResource(R.drawable.disk2_transport_state_pause);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        setOnClickListener(gotoDetailListener);
    }

    /**
     * Disposes the previous subscriber, then stores the new one in the field before returning it.
     */
    protected DisposableObserver<ProgressInfo> createProgressSubscriber() {
        if(progressInfoSubscriber != null && !progressInfoSubscriber.isDisposed())
            progressInfoSubscriber.dispose();
        progressInfoSubscriber = new DisposableObserver<ProgressInfo>() {
            @Override
            public void onNext(final ProgressInfo progressInfo) {
                // Looked up on the emitting thread for each event; a null downloader gives 0/s.
                final FileDownloader fileDownloader = FileDownloader.downloadManager.get(model.getDownloadKey());
                Handler uiHandler = BaseApplication.uiHandler;
                uiHandler.removeCallbacks(zeroSpeedRunnable);
                uiHandler.postDelayed(zeroSpeedRunnable, 3 * 1000);
                post(new Runnable() {
                    @Override
                    public void run() {
                        //设置大小
                        sizeLayout.setVisibility(VISIBLE);
                        // The byte count comes from the event itself, not from the temp file.
                        downloadSizeView.setText(FileUtil.getFileSize(progressInfo.transferred));
                        //设置速度
                        setSpeedView(fileDownloader == null ? 0 : fileDownloader.getSpeed());
                    }
                });
            }

            // Errors are ignored; the row keeps its last look.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                // Cancels the pending reset so it cannot fire after the redraw, then rebinds the
                // same model on the UI thread, where state and file existence pick the new look.
                BaseApplication.uiHandler.removeCallbacks(zeroSpeedRunnable);
                post(new Runnable() {
                    @Override
                    public void run() {
                        setModel(model);//更新界面
                    }
                });
            }
        };
        return progressInfoSubscriber;
    }

    protected View.OnClickListener gotoDetailListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = NormalFragmentActivity.makeIntent(getContext(), Disk2DetailFragment.class);
            // These flags are set on the row's own model object, so they stay set after returning
            // from the detail screen.
            model.setDownloadAble(false);//已下载文件不能再下载
            model.setDeleteAble(false);//不显示删除按钮
            intent.putExtra("diskModel", model);
            getContext().startActivity(intent);
        }
    };

    public void setModel(DownloadDiskModel model) {
        // Cancels a reset still pending from the previous binding.
        BaseApplication.uiHandler.removeCallbacks(zeroSpeedRunnable);
        if(progressInfoSubscriber != null && !progressInfoSubscriber.isDisposed())
            progressInfoSubscriber.dispose();
        this.model = model;
        file = model.getFile();
        tmpFile = model.getTmpFile();
        iconView.setImageResource(FileUtil.getFileIconByName(model.getName()));
        nameView.setText(model.getName());
        sizeView.setText(FileUtil.getFileSize(model.getSize()));
        speedView.setVisibility(INVISIBLE);
        if (model.getState() == DownloadDiskModel.STATE_ERROR) {
            String errorMsg = null;
            // Only task models carry their own error message; an absent or empty one falls back to
            // the generic failure text.
            if(model instanceof DownloadDiskTaskModel)
                errorMsg = ((DownloadDiskTaskModel) model).getDownloadErrorMsg();
            if(TextUtils.isEmpty(errorMsg))
                errorMsg = UITools.getLocaleTextResource(R.string.download_fail);
            setError(errorMsg);
        } else if (model.getState() == DownloadDiskModel.STATE_FINISHED) {
            // A finished state without the final file shows an error and a restart icon.
            if (!file.exists()) {
                setError(UITools.getLocaleTextResource(R.string.file_not_exist));
            } else {
                setHint(UITools.getLocaleTextResource(R.string.have_download));
                optionView.setImageResource(R.drawable.disk2_transport_state_finished);
            }
        } else {
            if (file.exists()) {
                //如果文件存在，则显示已下载
                model.setState(90);
                model.save();
                setModel(model);
                return;
            }
            sizeLayout.setVisibility(VISIBLE);
            hintView.setVisibility(INVISIBLE);
            // Until the first event arrives, the temp file's length stands for the downloaded
            // size.
            downloadSizeView.setText(FileUtil.getFileSize(tmpFile.length()));
            FileDownloader downloader = FileDownloader.downloadManager.get(model.getDownloadKey());
            if (downloader != null) {
                // Hands the new subscriber to DiskSdkClient together with the model so this row
                // receives the running download's progress.
                DiskSdkClient.getInstance().putDownloadProgress(model, createProgressSubscriber());
                speedView.setVisibility(VISIBLE);
                setSpeedView(downloader.getSpeed());
                optionView.setImageResource(R.drawable.disk2_transport_state_pause);
            } else {
                //文件没有被下载
                optionView.setImageResource(R.drawable.disk2_transport_state_restart);
            }
        }
    }

    protected void setSpeedView(long speed) {
        // Does nothing when no downloader is registered. Example: after a cancel removes the key,
        // a pending zero-speed reset leaves the hidden speed hidden.
        FileDownloader fileDownloader = FileDownloader.downloadManager.get(model.getDownloadKey());
        if(fileDownloader == null)
            return;
        speedView.setVisibility(VISIBLE);
        speedView.setText(FileUtil.getFileSize(speed) + "/s");
        // Hides the hint so it does not show alongside the speed.
        hintView.setVisibility(INVISIBLE);
    }

    /**
     * Red hint text replaces the size line, and the option icon shows restart.
     */
    protected void setError(String text) {
        sizeLayout.setVisibility(INVISIBLE);
        hintView.setVisibility(VISIBLE);
        hintView.setTextColor(0xFFFF0700);
        hintView.setText(text);
        optionView.setImageResource(R.drawable.disk2_transport_state_restart);
    }

    /**
     * Grey hint text replaces the size line; the option icon is left for the caller to set.
     */
    protected void setHint(String text) {
        sizeLayout.setVisibility(INVISIBLE);
        hintView.setVisibility(VISIBLE);
        hintView.setTextColor(0xFF808080);
        hintView.setText(text);
    }
}
