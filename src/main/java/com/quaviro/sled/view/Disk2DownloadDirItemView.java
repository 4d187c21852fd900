/*
 * Renders one folder row of the download list and keeps its downloaded size and total speed live.
 * setModel binds a folder task: it drops any earlier subscription, gathers the folder's file
 * tasks, then picks a finished, error or in-progress look from the model's state. While downloads
 * run, it finds the registered FileDownloaders that belong to the folder, merges their progress
 * streams into one observer, and on each event recomputes size from disk and speed from the
 * downloaders. Tapping the row opens the folder's file list.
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
import com.quaviro.sled.disk2.R;
import com.quaviro.sled.fragment.Disk2DownloadFileListFragment;
import com.quaviro.sled.http.file.FileDownloader;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.DownloadDiskModel;
import com.quaviro.sled.model.DownloadDiskTaskModel;
import com.quaviro.sled.util.UITools;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 传输列表条目(下载夹)
 */
public class Disk2DownloadDirItemView extends FrameLayout {

    protected ImageView iconView;
    protected TextView nameView;
    protected TextView speedView;
    protected View sizeLayout;
    protected TextView downloadSizeView;
    protected TextView sizeView;
    protected TextView hintView;
    protected ImageView optionView;
    protected DownloadDiskTaskModel model;
    /**
     * Filled in setModel and read on every progress event to total the bytes on disk.
     */
    protected List<DownloadDiskTaskModel> taskChildren;
    /**
     * Disposed at the start of each setModel and recreated only when running downloads are found.
     */
    protected DisposableObserver<ProgressInfo> progressInfoSubscriber;
    /**
     * Posted 3 seconds after each progress event and cancelled by the next one, so the speed falls
     * to 0/s once events stop for that long.
     */
    protected Runnable zeroSpeedRunnable = new Runnable() {
        @Override
        public void run() {
            setSpeedView(0);
        }
    };

    public Disk2DownloadDirItemView(Context context) {
        super(context);
        initialize();
    }

    public Disk2DownloadDirItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public Disk2DownloadDirItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    protected void initialize() {
        inflate(getContext(), R.layout.disk2_download_dir_item_view, this);
        iconView = (ImageView) findViewById(R.id.icon_view);
        nameView = (TextView) findViewById(R.id.name_view);
        speedView = (TextView) findViewById(R.id.speed_view);
        sizeLayout = findViewById(R.id.size_layout);
        downloadSizeView = (TextView) findViewById(R.id.download_size_view);
        sizeView = (TextView) findViewById(R.id.size_view);
        hintView = (TextView) findViewById(R.id.hint_view);
        optionView = (ImageView) findViewById(R.id.option_view);
        setOnClickListener(gotoChildrenListener);
    }

    protected View.OnClickListener gotoChildrenListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = NormalFragmentActivity.makeIntent(getContext(), Disk2DownloadFileListFragment.class);
            intent.putExtra("model", model);
            getContext().startActivity(intent);
        }
    };

    /**
     * Each event is handled through post, so the disk reads and view updates run on the view's UI
     * thread whatever thread emits the event.
     */
    protected DisposableObserver<ProgressInfo> createProgressInfoSubscriber() {
        return new DisposableObserver<ProgressInfo>() {
            @Override
            public void onNext(ProgressInfo progressInfo) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        //设置大小
                        // The bytes on disk of all the folder's files, not only of the one that
                        // sent this event; a finished file has left its temp file for its own.
                        long downloaded = 0;
                        for (DownloadDiskTaskModel child : taskChildren)
                            downloaded += child.getFile().exists() ? child.getFile().length() : child.getTmpFile().length();
                        downloadSizeView.setText(FileUtil.getFileSize(downloaded));
                        //计算总速度
                        List<FileDownloader> downloaders = getDownloadProgressListeners();
                        final long finalSpeed = calcSpeed(downloaders);
                        Handler uiHandler = BaseApplication.uiHandler;
                        // Removing before posting restarts the 3-second countdown instead of
                        // stacking resets.
                        uiHandler.removeCallbacks(zeroSpeedRunnable);
                        uiHandler.postDelayed(zeroSpeedRunnable, 3 * 1000);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                //设置速度
                                setSpeedView(finalSpeed);
                            }
                        });
                    }
                });
            }

            // Errors are ignored; the row keeps its last size and speed.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
            }
        };
    }

    /**
     * Binds a folder task to the row; any subscription left from a previous model is disposed
     * first so old events cannot update it.
     */
    public void setModel(DownloadDiskTaskModel model) {
        if(progressInfoSubscriber != null && !progressInfoSubscriber.isDisposed())
            progressInfoSubscriber.dispose();
        this.model = model;
        // The folder's files (all levels), whose bytes on disk make up its downloaded size.
        taskChildren = model.getTaskChildrenHierarchy("F");
        iconView.setImageResource(FileUtil.getFileIconByName(".dir"));
        nameView.setText(model.getName());
        sizeView.setText(FileUtil.getFileSize(model.getSize()));
        // Speed stays hidden unless a running download is found below.
        speedView.setVisibility(INVISIBLE);
        if (model.getState() == DownloadDiskModel.STATE_ERROR) {
            setError(UITools.getLocaleTextResource(R.string.download_fail));
        } else if (model.getState() == DownloadDiskModel.STATE_FINISHED) {
            setHint(UITools.getLocaleTextResource(R.string.have_download));
            optionView.setImageResource(R.drawable.disk2_transport_state_finished);
        } else {
            //查找下载中的文件
            sizeLayout.setVisibility(VISIBLE);
            hintView.setVisibility(INVISIBLE);
            List<FileDownloader> downloaders = getDownloadProgressListeners();
            // Null means the model lists no children ids; an empty list means none of them is
            // being downloaded.
            if (downloaders != null && downloaders.size() > 0) {
                progressInfoSubscriber = createProgressInfoSubscriber();
                List<Observable<ProgressInfo>> sources = new ArrayList<>();
                for (FileDownloader downloader: downloaders)
                    sources.add(downloader.getDownloadSubject());
                // mergeDelayError holds back an error until every source ends, so one failing
                // download does not cut off the others' progress.
                Observable.mergeDelayError(sources).subscribe(progressInfoSubscriber);
                speedView.setVisibility(VISIBLE);
                // Shows the current total at once instead of waiting for the first event.
                setSpeedView(calcSpeed(downloaders));
                optionView.setImageResource(R.drawable.disk2_transport_state_pause);
            } else {
                //文件没有被下载，显示已停止
                optionView.setImageResource(R.drawable.disk2_transport_state_restart);
            }
        }
    }

    /**
     * Returns null when the folder lists no children ids; otherwise each registered downloader
     * whose key, cut at the first underscore, appears within the children ids string. Example: key
     * "12_a" yields "12", which matches any ids string containing "12".
     */
    protected List<FileDownloader> getDownloadProgressListeners() {
        if(TextUtils.isEmpty(model.getChildrenIds()))
            return null;
        List<FileDownloader> result = new ArrayList<>();
        for(Map.Entry<String, FileDownloader> entry : FileDownloader.downloadManager.entrySet()) {
            String diskId = entry.getKey().split("_")[0];
            if (model.getChildrenIds().contains(diskId))
                result.add(entry.getValue());
        }
        return result;
    }

    /**
     * A null list, as returned when there are no children ids, counts as speed 0.
     */
    protected long calcSpeed(List<FileDownloader> downloaders) {
        if(downloaders == null)
            return 0;
        long speed = 0;
        for(FileDownloader downloader: downloaders)
            speed += downloader.getSpeed();
        return speed;
    }

    protected void setSpeedView(long speed) {
        speedView.setVisibility(VISIBLE);
        speedView.setText(FileUtil.getFileSize(speed) + "/s");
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
