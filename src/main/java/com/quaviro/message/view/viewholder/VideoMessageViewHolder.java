/*
 * Shows a video message as a thumbnail bubble that opens the media viewer on tap and overlays a
 * circular upload progress bar while an outgoing video is still sending. Binding picks the
 * thumbnail from the local send file, else the remote thumbnail URL, else a placeholder, then
 * calls onBindViewHolder. onBindViewHolder drops any previous progress subscription and, for a
 * sending message with a registered uploader, subscribes a new observer that pushes percentages to
 * the bar and calls refresh when the upload ends or fails. The long-press menu adds forwarding,
 * collection and muted playback entries.
 */
package com.quaviro.message.view.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.message.view.viewholder.forward.ForwardMenu;
import com.quaviro.sled.activity.VideoPlayActivity;
import com.quaviro.sled.http.UamApiService;
import com.quaviro.sled.http.file.FileUploader;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.message.ImageMessageContent;
import com.quaviro.sled.model.message.VideoMessageContent;
import com.quaviro.sled.msgctr.MessageHelper;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.nostra13.universalimageloader.extension.BGImageLoader;

import io.reactivex.observers.DisposableObserver;

import java.util.List;

public class VideoMessageViewHolder extends MessageOrientationInversionBubbleViewHolder {

    protected VideoMessageContent messageContent;
    protected ImageView thumbView;
    protected CircleProgressBar progressBar;
    /**
     * Kept to at most one live subscription; it is disposed before a new one is made and on every
     * rebind, so a recycled holder stops receiving another message's upload progress.
     */
    protected DisposableObserver<ProgressInfo> progressSubscriber;

    public VideoMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(itemView, adapter, isReceiver);
    }

    @Override
    public void initialize() {
        super.initialize();

        View contentView = layoutInflater.inflate(R.layout.chat_msg_content_video, null);

        thumbView = (ImageView) contentView.findViewById(R.id.thumb_view);
        progressBar = (CircleProgressBar) contentView.findViewById(R.id.progress_bar);

        setContentView(contentView);

        thumbView.setOnLongClickListener(defaultLongClickListener);
        thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the media viewer for the raw message, then calls sendReadedWhenReceiver.
                MessageHelper.openMedia((Activity) context, rawMsgEntity, null);
                sendReadedWhenReceiver();
            }
        });
    }

    /**
     * Progress events may arrive off the main thread and views may only be touched on it, so such
     * calls are posted to rootLayout's queue.
     */
    protected void setProgress(final int progress) {
        if(Looper.myLooper() == Looper.getMainLooper()){
            setProgressOnMainThread(progress);
        } else {
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    setProgressOnMainThread(progress);
                }
            });
        }
    }

    /**
     * Making the bar visible here means the first value, including the 0 set on bind, reveals it.
     */
    protected void setProgressOnMainThread(int progress) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
    }

    @Override
    public void setMessageEntityCore(DMessageModel msgEntity) {
        super.setMessageEntityCore(msgEntity);

        messageContent = (VideoMessageContent) msgEntity.getMessageContent();

        // A file on disk is loaded directly; otherwise a descriptor is built from the download URL
        // with an mp4 extension and located type 4, and either way the thumbnail path is attached.
        FileModel fileModel;
        if(messageContent.getFile().exists()){
            fileModel = FileModel.loadFile(messageContent.getFile());
        } else {
            fileModel = new FileModel();
            fileModel.setDiskId(messageContent.getDownloadUrl());
            fileModel.setExtension("mp4");
            fileModel.setLocatedType(4);
        }
        fileModel.setThumbPath(messageContent.getThumbnail());

        // Clears any background left by a previous bind before the thumbnail is chosen.
        thumbView.setBackgroundDrawable(null);
        // Priority is the local send file, then the thumbnail URL, then the empty video
        // placeholder; an outgoing video still on disk shows a frame from the file even when a
        // thumbnail URL is also set.
        if(messageContent.checkSendFile()) {
            VideoPlayActivity.setVideoThumb2(messageContent.getSendFile().getAbsolutePath(), thumbView);
        }
        else if(!TextUtils.isEmpty(messageContent.getThumbnail())) {
            BGImageLoader.getInstance().displayImage(messageContent.getThumbnail(), thumbView);
        }
        else {
            thumbView.setImageResource(R.drawable.empty_video_bg);
        }

        // Runs the progress logic for the newly bound message.
        onBindViewHolder();
    }

    /**
     * Disposes the previous observer before creating its replacement, so only one is ever attached
     * from this holder.
     */
    protected DisposableObserver<ProgressInfo> createProgressSubscriber(){
        if(progressSubscriber != null && !progressSubscriber.isDisposed()){
            progressSubscriber.dispose();
        }
        progressSubscriber = null;
        progressSubscriber = new DisposableObserver<ProgressInfo>(){

            @Override
            public void onComplete() {
                refresh();
            }

            @Override
            public void onError(Throwable e) {
                ImageMessageContent messageContent = (ImageMessageContent) msgEntity.getMessageContent();
                messageContent.setImageStatus(ImageMessageContent.ImageStatus.FAIL);
                refresh();
            }

            @Override
            public void onNext(ProgressInfo progressInfo) {
                // Each event forwards its percent through setProgress, which moves it onto the
                // main thread.
                setProgress(progressInfo.getPercent());
            }
        };

        return progressSubscriber;
    }

    @Override
    public void onBindViewHolder() {
        super.onBindViewHolder();

        // Disposed and hidden first so only a sending message re-subscribes; any other message
        // leaves the bar invisible.
        if(progressSubscriber!= null && !progressSubscriber.isDisposed()){
            progressSubscriber.dispose();
        }
        progressSubscriber = null;
        progressBar.setVisibility(View.INVISIBLE);
        // Progress is shown only for an unsent message whose send file checks out and whose status
        // is sending, and only if the uploader registry holds an uploader for its upload key; with
        // no uploader the bar stays hidden.
        if(msgEntity.getSendStatus() != BaseMessageModel.MSG_SEND_STATUS_SUCCESS && messageContent.checkSendFile()){
            messageContent.getSendFile();
            if(msgEntity.getSendStatus() == BaseMessageModel.MSG_SEND_STATUS_SENDING) {
                FileUploader fileUploader = FileUploader.uploadManager.get(messageContent.getUploadKey());
                if(fileUploader != null){
                    // Shows the bar at 0 at once, before the upload subject emits its first value.
                    setProgress(0);
                    fileUploader.getUploadSubject().subscribe(createProgressSubscriber());
                }
            }
        }
    }

    @Override
    protected List<ViewHolderLongClickMenu> getContextMenuItemList() {
        List<ViewHolderLongClickMenu> result = super.getContextMenuItemList();

        // Forward entries come from ForwardMenu for this message, followed by collection and
        // silent play.
        result.addAll(ForwardMenu.createForwardMenus(context, msgEntity));

        result.add(getLongClickMenuCollection());

        result.add(getLongClickMenuSilentPlay());

        return result;
    }

    @Override
    protected void onContextMenuItemClick(ViewHolderLongClickMenu menu) {
        // ForwardMenu gets the first chance; only an item it does not handle is checked against
        // collection, silent play and then the inherited handler.
        if(!ForwardMenu.handleContextMenuItemClick(context, menu, msgEntity)) {
            if (menu != null && menu.equals(getLongClickMenuCollection())) {
                // The collection entry records the sender's type, id and names with the raw
                // message content, sent with content type 4.
                UnityCollectionModel model = new UnityCollectionModel();
                model.setSourceType(msgEntity.getFromType());
                model.setSourceId(msgEntity.getFromId());
                model.setSourceName(msgEntity.getFromName());
                model.setSourceDisplayName(msgEntity.getSourceDisplayName());
                model.setContentType(4);
                model.setContent(msgEntity.getContent());

                UamApiService.addUnityCollection(model);
            } else if (menu != null && menu.equals(getLongClickMenuSilentPlay())) {
                Intent intent = MessageHelper.createMediaActivityIntent((Activity) context, rawMsgEntity, null);
                // Same media intent as a tap, plus a flag asking the player to start muted.
                intent.putExtra("videoMuteOnFirstPlay", true);
                context.startActivity(intent);
                sendReadedWhenReceiver();
            } else {
                super.onContextMenuItemClick(menu);
            }
        }
    }

    @Override
    protected boolean canOpenSelectMode() {
        // Selection needs both the base class's permission and a successfully sent video.
        return super.canOpenSelectMode() && msgEntity.getSendStatus() == BaseMessageModel.MSG_SEND_STATUS_SUCCESS;
    }
}
