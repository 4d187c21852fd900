/*
 * Renders a remote video message as a thumbnail bubble with a play marker. While the message is
 * still uploading, a circular progress bar is fed by the uploader's progress stream.
 * setMessageEntityCore first drops any subscription left from the previous binding, then sets
 * visibility from the send status. It picks the thumbnail from the local file, then a remote
 * thumbnail URL, then a placeholder mask. progressSubscriber is the shared state: it is replaced
 * on every bind and every new subscription, so one upload stream at most drives the bar. The
 * long-press menu adds collect and muted-playback entries.
 */
package com.quaviro.message.view.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.activity.VideoPlayActivity;
import com.quaviro.sled.http.UamApiService;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.message.RemoteVideoMessageContent;
import com.quaviro.sled.msgctr.MessageHelper;
import com.quaviro.ugcupload.TXUGCUploader;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.nostra13.universalimageloader.extension.BGImageLoader;

import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.util.List;

public class RemoteVideoMessageViewHolder extends MessageOrientationInversionBubbleViewHolder {
    protected CircleProgressBar progressBar;
    /**
     * Holds at most one live subscription. resetProgressSubscriber disposes it before anything
     * replaces it.
     */
    protected DisposableObserver<ProgressInfo> progressSubscriber;
    protected ImageView thumbView;
    protected View nonThumbMaskView;
    protected View nonThumbTipView;
    protected View playStatusView;

    protected RemoteVideoMessageContent messageContent;


    public RemoteVideoMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceive) {
        super(itemView, adapter, isReceive);
    }

    @Override
    public void initialize() {
        super.initialize();
        View view = layoutInflater.inflate(R.layout.chat_msg_content_remote_video, null);
        thumbView = (ImageView) view.findViewById(R.id.thumb_view);
        nonThumbMaskView = view.findViewById(R.id.non_thumb_mask_view);
        nonThumbTipView = view.findViewById(R.id.non_thumb_tip_view);
        playStatusView = view.findViewById(R.id.play_status_view);
        progressBar = (CircleProgressBar) view.findViewById(R.id.progress_bar);
        setContentView(view);
        thumbView.setOnLongClickListener(defaultLongClickListener);
        thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the holder's context to be an Activity. After opening the
                // media, the handler calls sendReadedWhenReceiver.
                MessageHelper.openMedia((Activity)context, rawMsgEntity, null);
                sendReadedWhenReceiver();
            }
        });
    }
    protected void setProgress(final int progress) {
        // Progress can arrive off the main looper. In that case the update is posted through
        // rootLayout to run on the UI thread. On the main thread it runs directly.
        if(Looper.myLooper() == Looper.getMainLooper())
            setProgressOnMainThread(progress);
        else
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    setProgressOnMainThread(progress);
                }
            });
    }
    protected void setProgressOnMainThread(int progress) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
    }
    @Override
    public void setMessageEntityCore(final DMessageModel msgEntity) {
        super.setMessageEntityCore(msgEntity);
        messageContent = (RemoteVideoMessageContent) msgEntity.getMessageContent();

        // Dispose the previous message's subscription before binding. Otherwise a recycled holder
        // would keep drawing another upload's progress.
        resetProgressSubscriber();
        // Any status other than success hides the play marker. Only a message that is sending and
        // has a valid local file re-attaches to its upload.
        if(msgEntity.getSendStatus() != BaseMessageModel.MSG_SEND_STATUS_SUCCESS) {
            playStatusView.setVisibility(View.INVISIBLE);
            if(messageContent.checkSendFile()) {
                File sendFile = messageContent.getSendFile();
                //发送中
                if(msgEntity.getSendStatus() == BaseMessageModel.MSG_SEND_STATUS_SENDING) {
                    // Uploaders are looked up by the file's absolute path. If none is registered
                    // under that path, the bar stays hidden after the reset above.
                    TXUGCUploader uploader = TXUGCUploader.uploadManager.get(sendFile.getAbsolutePath());
                    if(uploader != null) {
                        uploader.getUploadSubject().subscribe(createProgressSubscriber());
                    }
                }
            }
        } else {
            playStatusView.setVisibility(View.VISIBLE);
        }
        // Start from the default thumbnail so a recycled view never keeps the previous video's
        // frame. The local file wins over the remote URL, and the mask and tip show only when
        // neither exists.
        thumbView.setImageResource(R.drawable.remote_video_default_thumb);
        if(messageContent.checkSendFile()) {
            nonThumbMaskView.setVisibility(View.GONE);
            nonThumbTipView.setVisibility(View.GONE);
            VideoPlayActivity.setVideoThumb2(messageContent.getSendFile().getAbsolutePath(), thumbView);
        }
        else if(!TextUtils.isEmpty(messageContent.getThumbnail())) {
            nonThumbMaskView.setVisibility(View.GONE);
            nonThumbTipView.setVisibility(View.GONE);
            BGImageLoader.getInstance().displayImage(messageContent.getThumbnail(), thumbView);
        } else {
            nonThumbMaskView.setVisibility(View.VISIBLE);
            nonThumbTipView.setVisibility(View.VISIBLE);
        }
        onBindViewHolder();
    }
    protected void resetProgressSubscriber() {
        // Hiding the bar here means it reappears only when setProgressOnMainThread runs for a new
        // progress value.
        progressBar.setVisibility(View.INVISIBLE);
        if(progressSubscriber != null && !progressSubscriber.isDisposed())
            progressSubscriber.dispose();
        progressSubscriber = null;
    }
    protected DisposableObserver<ProgressInfo> createProgressSubscriber() {
        // Resetting first guarantees the old observer is disposed before the field is overwritten.
        resetProgressSubscriber();

        progressSubscriber = new DisposableObserver<ProgressInfo>() {

            // Completion and failure are handled alike: both call refresh.
            @Override
            public void onComplete() {
                refresh();
            }
            @Override
            public void onError(Throwable e) {
                refresh();
            }

            @Override
            public void onNext(ProgressInfo progressInfo) {
                // The percent goes straight to setProgress, which handles the switch to the UI
                // thread.
                setProgress(progressInfo.getPercent());
            }

        };
        return progressSubscriber;
    }
    @Override
    protected boolean canOpenSelectMode() {
        // On top of the superclass rule, selection is allowed only for messages whose send status
        // is success.
        return super.canOpenSelectMode() && msgEntity.getSendStatus() == BaseMessageModel.MSG_SEND_STATUS_SUCCESS;
    }

    @Override
    protected List<ViewHolderLongClickMenu> getContextMenuItemList() {
        List<ViewHolderLongClickMenu> result = super.getContextMenuItemList();
        // The collect entry is added only when the message id is not read-only. Silent play is
        // always appended.
        if(!DMessageModel.isMsgReadOnly(msgEntity.getMsgId()))
            result.add(getLongClickMenuCollection());
        result.add(getLongClickMenuSilentPlay());
        return result;
    }

    @Override
    protected void onContextMenuItemClick(ViewHolderLongClickMenu menu) {
        if(menu != null && menu.equals(getLongClickMenuCollection())) {
            //增加到收藏
            UnityCollectionModel collectionModel = new UnityCollectionModel();
            // The collection record copies the sender fields and the raw message content, uses
            // content type 4, and is submitted through UamApiService.
            collectionModel.setSourceType(msgEntity.getFromType());
            collectionModel.setSourceId(msgEntity.getFromId());
            collectionModel.setSourceName(msgEntity.getFromName());
            collectionModel.setSourceDisplayName(msgEntity.getSourceDisplayName());
            collectionModel.setContentType(4);
            collectionModel.setContent(msgEntity.getContent());

            UamApiService.addUnityCollection(collectionModel);
        } else if(menu != null && menu.equals(getLongClickMenuSilentPlay())) {
            // Builds the same media intent as a normal tap, with the videoMuteOnFirstPlay extra
            // set to true. Like a tap, it then calls sendReadedWhenReceiver.
            Intent intent = MessageHelper.createMediaActivityIntent((Activity)context, rawMsgEntity, null);
            intent.putExtra("videoMuteOnFirstPlay", true);
            context.startActivity(intent);
            sendReadedWhenReceiver();
        } else
            super.onContextMenuItemClick(menu);
    }
}
