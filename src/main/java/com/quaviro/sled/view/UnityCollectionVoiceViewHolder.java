/*
 * Shows one saved voice entry as a card with a play button, a progress bar, the elapsed time and
 * the total time. The bar's secondary progress is the download percent and its primary progress is
 * the playback percent. Tapping the card or the button plays or pauses the local file if it
 * exists, and otherwise starts a download or joins one already running. Progress arrives through
 * RxJava observers. The holder keeps at most one download observer and one playback observer, and
 * disposes the old one whenever it makes a new one or is rebound, so a recycled holder stops
 * reacting to the previous item. `setModel` is the single redraw point: taps and observer
 * completion or error all call it again to rebuild the state from the file and `VoicePlayer`.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.fragment.UnityCollectionFragment;
import com.quaviro.sled.http.file.FileDownloader;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.collection.VoiceCollectionContent;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.VoicePlayer;

import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UnityCollectionVoiceViewHolder extends RecyclerView.ViewHolder implements UnityCollectionFragment.IUnityCollectionViewHolder {
    protected Context context;
    protected UnityCollectionModel model;
    protected ImageView voicePlayView;
    protected ProgressBar voiceProgressBar;
    protected TextView playTimeView;
    protected TextView voiceTimeView;
    protected UnityCollectionViewHolderHeader header;
    protected VoiceCollectionContent collectionContent;
    protected Method.Action onDeleteMenuClickListener;

    /**
     * Holds the current download observer, or null; `setModel` and
     * `createDownloadProgressSubscriber` dispose it before another takes its place.
     */
    protected DisposableObserver<ProgressInfo> downloadProgressSubscriber;
    /**
     * Holds the current playback observer, or null, managed the same way as the download observer.
     */
    protected DisposableObserver<VoicePlayer.ProgressInfo> playProgressSubscriber;

    public UnityCollectionVoiceViewHolder(Context context) {
        this(LayoutInflater.from(context)
                .inflate(R.layout.unity_collection_voice_view_holder, null));
    }

    public UnityCollectionVoiceViewHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        initialize();
    }

    protected void initialize(){
        voicePlayView = (ImageView)itemView.findViewById(R.id.voice_play_view);
        voiceProgressBar = (ProgressBar)itemView.findViewById(R.id.voice_progress_bar);
        playTimeView = (TextView)itemView.findViewById(R.id.play_time_view);
        voiceTimeView = (TextView)itemView.findViewById(R.id.voice_time_view);
        header = new UnityCollectionViewHolderHeader(itemView);

        // The long-press menu is matched by label text; "delete" appears only while a delete
        // callback is set.
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                List<String> textList = new ArrayList<>();
                textList.add(UITools.getLocaleTextResource(R.string.share_to_chat));
                if(onDeleteMenuClickListener != null)
                    textList.add(UITools.getLocaleTextResource(R.string.delete));
                final String[] items = textList.toArray(new String[0]);
                CommonPopupWindow popupWindow = new CommonPopupWindow(CMBaseApplication.Instance);
                popupWindow.showPopupWindow(v, null, items, new CommonPopupWindow.PopupWindowItemClickListener() {
                    @Override
                    public void itemClick(int position) {
                        String item = items[position];
                        if(item.equals(UITools.getLocaleTextResource(R.string.delete))) {
                            if(onDeleteMenuClickListener != null)
                                onDeleteMenuClickListener.invoke();
                        }
                    }
                });
                return true;
            }
        });

        voicePlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whether the local file exists decides between playing it and fetching it.
                final File file = collectionContent.getFile();
                if(file.exists()){
                    VoicePlayer player = VoicePlayer.getInstance();
                    // If the player already holds this file, the tap only toggles pause and play.
                    // Otherwise the file is loaded and started from the position saved in the
                    // model's extra data, or with null if nothing was saved.
                    if(player.isLoadedVoice(file.getAbsolutePath())){
                        if(player.isPlaying())
                            player.pause();
                        else
                            player.play();
                    }
                    else {
                        VoicePlayer.ProgressInfo progressInfo =  (VoicePlayer.ProgressInfo)model.getExtraData();
                        player.play(file.getAbsolutePath(), progressInfo == null ? null : progressInfo.position);
                    }
                    // Rebinding redraws the play or pause icon and subscribes to the player's
                    // progress.
                    setModel(model);
                }
                else {
                    // The download key comes from the local path, so a download that is already
                    // running for the same file is found in `FileDownloader.downloadManager` and
                    // joined instead of being started twice.
                    String downloadKey = FileStorageClient.getInstance().getDownloadKey(file.getAbsolutePath());
                    FileDownloader downloader = FileDownloader.downloadManager.get(downloadKey);
                    if(downloader == null) {
                        // The secondary bar is reset to 0 before the new download reports any
                        // progress.
                        setDownloadProgress(0);
                        // `getFile` runs on a separately started thread, not on the UI thread that
                        // delivered the click.
                        new Thread() {
                            public void run() {
                                try {
                                    FileStorageClient.getInstance().getFile(
                                            collectionContent.getDownloadUrl(),
                                            file.getAbsolutePath(),
                                            0,
                                            0,
                                            createDownloadProgressSubscriber());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                    else {
                        // A running download is joined by subscribing a new observer to its
                        // subject, which disposes this holder's previous download observer.
                        downloader.getDownloadSubject().subscribe(createDownloadProgressSubscriber());
                    }
                }
            }
        });
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the card behaves as a tap on the play button.
                voicePlayView.performClick();
            }
        });
    }

    @Override
    public View getView() {
        return itemView;
    }

    @Override
    public void setModel(UnityCollectionModel model) {
        this.model = model;
        collectionContent = (VoiceCollectionContent)model.getCollectionContent();
        header.setModel(model);
        int timeLong = collectionContent.getTimeLong();
        voiceTimeView.setText(DateUtil.formatDisplayTime(timeLong));
        File file = collectionContent.getFile();
        // Both bars are reset first, and then each branch below raises them to match the real
        // state.
        setDownloadProgress(0);
        VoicePlayer.ProgressInfo progressInfo = (VoicePlayer.ProgressInfo)model.getExtraData();
        setPlayProgress(progressInfo);
        // Both old observers are disposed before any new subscription, so that updates meant for
        // this holder's previous item stop here.
        if(downloadProgressSubscriber != null && !downloadProgressSubscriber.isDisposed()){
            downloadProgressSubscriber.dispose();
            downloadProgressSubscriber = null;
        }
        if(playProgressSubscriber != null && !playProgressSubscriber.isDisposed()){
            playProgressSubscriber.dispose();
            playProgressSubscriber = null;
        }
        // A file on disk means the download is done, so the secondary bar is filled. Playback
        // progress is followed only when the player currently holds this file.
        if(file.exists()) {
            setDownloadProgress(100);
            VoicePlayer player = VoicePlayer.getInstance();
            if(player.isLoadedVoice(file.getAbsolutePath())){
                if(player.isPlaying()){
                    voicePlayView.setImageResource(R.drawable.ic_item_pause);
                }
                else {
                    voicePlayView.setImageResource(R.drawable.ic_item_play);
                }
                player.getProgressSubject().subscribe(createPlayProgressSubscriber());
            }
            else {
                voicePlayView.setImageResource(R.drawable.ic_item_play);
            }
        }
        else {
            FileStorageClient.getInstance().getDownloadKey(file.getAbsolutePath());
            // With no running download there is no subscription, and the secondary bar stays at 0
            // until the user taps.
            FileDownloader downloader = FileDownloader.downloadManager.get(FileStorageClient.getInstance().getDownloadKey(file.getAbsolutePath()));
            if(downloader != null){
                downloader.getDownloadSubject().subscribe(createDownloadProgressSubscriber());
            }
        }
    }

    protected void setDownloadProgress(int progress){
        voiceProgressBar.setSecondaryProgress(progress);
    }

    protected void setPlayProgress(VoicePlayer.ProgressInfo progressInfo){
        if(progressInfo == null){
            voiceProgressBar.setProgress(0);
            playTimeView.setText(DateUtil.formatDisplayTime(0));
        }
        else {
            if(progressInfo.duration > 0) {
                // Position and duration are treated as milliseconds and rounded up to whole
                // seconds before the integer percent is taken. For example, 2500 ms of 10000 ms
                // gives 3 s of 10 s, so the bar is at 30 and the label shows 3 seconds. Because a
                // duration above 0 ms always rounds up to at least 1 s, the division cannot be by
                // zero.
                int position = (int)Math.ceil(progressInfo.position * 1.0 / 1000);
                int duration = (int)Math.ceil(progressInfo.duration * 1.0 / 1000);
                int percent = position * 100 / duration;
                voiceProgressBar.setProgress(percent);
                playTimeView.setText(DateUtil.formatDisplayTime(position));
            }
            else {
                voiceProgressBar.setProgress(0);
                playTimeView.setText(DateUtil.formatDisplayTime(0));
            }
        }
    }

    protected DisposableObserver<ProgressInfo> createDownloadProgressSubscriber(){
        // Disposes the previous download observer so that only the newest one updates this holder.
        if(downloadProgressSubscriber != null && !downloadProgressSubscriber.isDisposed()){
            downloadProgressSubscriber.dispose();
            downloadProgressSubscriber = null;
        }
        downloadProgressSubscriber = new DisposableObserver<ProgressInfo>() {

            @Override
            public void onComplete() {
                // On completion or failure the holder rebinds, and `setModel` then sees whether
                // the file now exists.
                setModel(model);
            }

            @Override
            public void onError(Throwable e) {
                setModel(model);
            }

            @Override
            public void onNext(ProgressInfo progressInfo) {
                // Each progress event moves only the secondary (download) bar.
                setDownloadProgress(progressInfo.getPercent());
            }
        };
        return downloadProgressSubscriber;
    }

    protected DisposableObserver<VoicePlayer.ProgressInfo> createPlayProgressSubscriber(){
        if(playProgressSubscriber != null && !playProgressSubscriber.isDisposed()){
            playProgressSubscriber.dispose();
            playProgressSubscriber = null;
        }
        playProgressSubscriber = new DisposableObserver<VoicePlayer.ProgressInfo>() {

            @Override
            public void onComplete() {
                // The end or failure of playback also triggers a rebind, so the icon and bars are
                // redrawn from the player's state.
                setModel(model);
            }

            @Override
            public void onError(Throwable e) {
                setModel(model);
            }

            @Override
            public void onNext(VoicePlayer.ProgressInfo progressInfo) {
                // The latest position is stored on the model, so it survives recycling and becomes
                // the resume point the next time the file is loaded.
                model.setExtraData(progressInfo);
                setPlayProgress(progressInfo);
            }
        };
        return playProgressSubscriber;
    }

    @Override
    public UnityCollectionModel getModel() {
        return model;
    }

    @Override
    public void setOnDeleteMenuClickListener(Method.Action onDeleteMenuClickListener) {
        this.onDeleteMenuClickListener = onDeleteMenuClickListener;
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        itemView.setOnClickListener(onClickListener);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
        itemView.setOnLongClickListener(onLongClickListener);
    }
}
