/*
 * Shows one upload entry and drives its upload: name, icon, total size, bytes sent, speed, and a
 * state button that pauses, restarts or shows completion. setModel redraws the row from an
 * UploadDiskModel. When BaseDiskSdkClient.uploadProgressMap holds a listener list for the model's
 * key, setModel also registers this view's progressListener to follow that upload. Progress,
 * speed, completion and cancel callbacks may arrive off the UI thread, so each one posts its view
 * change. Tapping the button cancels a running upload, or starts one on a new thread through
 * upload() when the map holds no upload at all.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sdk.disk.BaseDiskSdkClient;
import com.quaviro.sdk.disk.ProgressListenerList;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.disk2.R;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.UploadDiskModel;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.sled.util.ProgressListener;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;

import java.io.File;

public class Disk2UploadItemView extends FrameLayout {
    protected UploadDiskModel model; //model不能置为空
    protected ImageView iconView;
    protected TextView nameView;
    protected TextView speedView;
    protected TextView hintView;
    protected TextView sizeView;
    protected TextView downloadSizeView;
    protected ImageView optionView;
    protected View sizeLayout;
    protected File file;

    /**
     * Resets the speed text to zero once no speed update has arrived for 3 seconds; onSpeed
     * reschedules it on every call.
     */
    protected Runnable zeroSpeedRunnable = new Runnable() {
        @Override
        public void run() {
            setSpeedView(0);
        }
    };

    protected ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(final long transferred, long size) {
            // Only the transferred bytes are shown here; the total size text comes from the model
            // in setModel.
            post(new Runnable() {
                @Override
                public void run() {
                    downloadSizeView.setText(FileUtil.getFileSize(transferred));
                }
            });
        }

        @Override
        public void onSpeed(final long speed) {
            super.onSpeed(speed);
            Handler handler = BaseApplication.uiHandler;

            // Removing and then re-posting pushes the zero-speed reset to 3 s after the latest
            // update; for example, updates at 0 s and 2 s leave the reset due at 5 s.
            handler.removeCallbacks(zeroSpeedRunnable);
            handler.postDelayed(zeroSpeedRunnable, 3 * 1000);
            post(new Runnable() {
                @Override
                public void run() {
                    setSpeedView(speed);
                }
            });
        }

        @Override
        public void onComplete() {
            super.onComplete();
            // The pending zero-speed reset is cancelled so it cannot overwrite the finished row,
            // and the whole row is then redrawn from the model's current state.
            BaseApplication.uiHandler.removeCallbacks(zeroSpeedRunnable);
            post(new Runnable() {
                @Override
                public void run() {
                    // setModel first unregisters this listener from the same model, then
                    // re-registers it only if the key still has an entry in the progress map.
                    setModel(model);
                }
            });
        }

        @Override
        public void onCancel() {
            super.onCancel();
            // Dropping the pending reset keeps a later zero-speed update from running after the
            // cancel message is shown.
            BaseApplication.uiHandler.removeCallbacks(zeroSpeedRunnable);
            // Posted to the view, since the cancel may be delivered off the UI thread.
            post(new Runnable() {
                @Override
                public void run() {
                    setError(UITools.getLocaleTextResource(R.string.upload_abort));
                }
            });
        }
    };

    public Disk2UploadItemView(Context context) {
        super(context);
        initialize();
    }

    public Disk2UploadItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public Disk2UploadItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * This reuses the download item layout; every constructor calls it, so the child fields are
     * set before any setModel call.
     */
    protected void initialize() {
        inflate(getContext(), R.layout.disk2_download_file_item_view, this);
        iconView = findViewById(R.id.icon_view);
        nameView = findViewById(R.id.name_view);
        speedView = findViewById(R.id.speed_view);
        sizeLayout = findViewById(R.id.size_layout);
        downloadSizeView = findViewById(R.id.download_size_view);
        sizeView = findViewById(R.id.size_view);
        hintView = findViewById(R.id.hint_view);
        optionView = findViewById(R.id.option_view);

        optionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception is printed and the click is dropped, including the one thrown when
                // the button is tapped before setModel has set a model.
                try {
                    UploadDiskModel model = Disk2UploadItemView.this.model;

                    // Finished uploads and missing local files make the button do nothing.
                    if(model.getState() == UploadDiskModel.STATE_FINISHED)
                        return;
                    if(!file.exists())
                        return;
                    ProgressListenerList listenerList = BaseDiskSdkClient.uploadProgressMap.get(model.getKey());

                    // A listener list for this key means the upload is running, so it is cancelled
                    // and the icon switches to restart.
                    if(listenerList != null) {
                        DiskSdkClient.getInstance().cancelUpload(model);
                        speedView.setVisibility(INVISIBLE);
                        optionView.setImageResource(R.drawable.disk2_transport_state_restart);
                    }
                    else {
                        // Any entry in the map blocks a new start, because this model's own key is
                        // not in it; at most one upload is begun from here at a time.
                        if((BaseDiskSdkClient.uploadProgressMap != null && BaseDiskSdkClient.uploadProgressMap.size() >= 1)) {
                            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.the_file_is_already_in_the_upload_queue), 0);
                            return;
                        }

                        upload();
                        setSpeedView(0);
                        optionView.setImageResource(R.drawable.disk2_transport_state_pause);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setModel(UploadDiskModel model) {
        // The listener is detached from the previous model first, so an upload of an earlier model
        // no longer updates this view once it is rebound.
        if(this.model != null)
            DiskSdkClient.getInstance().removeUploadProgress(this.model, progressListener);
        this.model = model;
        file = new File(model.getLocalPath());
        iconView.setImageResource(FileUtil.getFileIconByName(model.getName()));
        nameView.setText(model.getName());
        sizeView.setText(FileUtil.getFileSize(model.getSize()));
        speedView.setVisibility(INVISIBLE);

        // In the error state, a non-empty state message is formatted into the upload_wrong text;
        // an empty or null message gives the generic failure text.
        if(model.getState() == UploadDiskModel.STATE_ERROR) { //上传失败
            if(TextUtils.isEmpty(model.getStateMessage()))
                setError(UITools.getLocaleTextResource(R.string.upload_fail));
            else
                setError(StringUtil.format(UITools.getLocaleTextResource(R.string.upload_wrong), model.getStateMessage()));
        }
        else if(model.getState() == UploadDiskModel.STATE_FINISHED) { //已上传
            setHint(UITools.getLocaleTextResource(R.string.have_upload));
            optionView.setImageResource(R.drawable.disk2_transport_state_finished);
        }
        else { //显示上传中界面
            if(!file.exists())
                setError(UITools.getLocaleTextResource(R.string.file_not_exist));
            sizeLayout.setVisibility(VISIBLE);
            hintView.setVisibility(INVISIBLE);
            downloadSizeView.setText(FileUtil.getFileSize(0));
            // Every other state is treated as pending or running; whether the upload is actually
            // running is decided by the shared progress map, not by the model state.
            ProgressListenerList listenerList = BaseDiskSdkClient.uploadProgressMap.get(model.getKey());

            if(listenerList != null) { // 正在上传,挂上本视图的进度监听器
                // Attaching to the running upload shows its current aggregate speed at once,
                // instead of waiting for the next callback.
                DiskSdkClient.getInstance().putUploadProgress(model, progressListener);
                setSpeedView(listenerList.getSpeed());
                optionView.setImageResource(R.drawable.disk2_transport_state_pause);
            }
            else
                optionView.setImageResource(R.drawable.disk2_transport_state_restart);
        }
    }

    /**
     * Starts an upload only when no listener list is registered for the model's key; otherwise it
     * does nothing. It resets the model state to 0 and saves it before the thread starts, runs the
     * SDK upload on a new thread with progressListener, and posts a redraw. Anything thrown by the
     * upload is only printed.
     */
    public void upload() {
        ProgressListenerList listenerList = BaseDiskSdkClient.uploadProgressMap.get(model.getKey());

        if(listenerList == null) {
            model.setState(0);
            model.save();
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        DiskSdkClient.getInstance().upload(model, progressListener);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }.start();
            // Posted to the view so the redraw runs on the UI thread; it rebinds from the model
            // and then forces zero speed and the pause icon, whatever setModel chose.
            post(new Runnable() {
                @Override
                public void run() {
                    setModel(model);
                    setSpeedView(0);
                    optionView.setImageResource(R.drawable.disk2_transport_state_pause);
                }
            });
        }
    }

    /**
     * Formats bytes per second with FileUtil.getFileSize plus a "/s" suffix, and makes the speed
     * text visible.
     */
    protected void setSpeedView(long speed) {
        speedView.setVisibility(VISIBLE);
        speedView.setText(FileUtil.getFileSize(speed) + "/s");
    }

    /**
     * Replaces the size row with a hint in an opaque ARGB colour that differs from setHint's, and
     * sets the restart icon, so a tap on the button starts the upload again.
     */
    protected void setError(String hint) {
        sizeLayout.setVisibility(View.INVISIBLE);
        hintView.setVisibility(VISIBLE);
        hintView.setTextColor(0xffFF0700);
        hintView.setText(hint);
        optionView.setImageResource(R.drawable.disk2_transport_state_restart);
    }

    /**
     * Works like setError but uses a grey hint and leaves the icon unchanged; callers set the icon
     * themselves.
     */
    protected void setHint(String hint) {
        sizeLayout.setVisibility(View.INVISIBLE);
        hintView.setVisibility(VISIBLE);
        hintView.setTextColor(0xff808080);
        hintView.setText(hint);
    }
}
