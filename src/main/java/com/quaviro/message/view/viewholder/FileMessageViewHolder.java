/*
 * Shows a file message bubble with an icon, name, size and a circular progress overlay, and opens
 * the file on tap. On each bind it resets the views, then subscribes to a running transfer if one
 * is found. Receivers look in the shared download manager and sending messages look in the upload
 * manager. At most one progress observer is held in `progressSubscriber` and it is disposed before
 * any new one is made. Progress events are moved onto the main thread before views change.
 * Long-press adds forward, collect and reply items to the base menu.
 */
package com.quaviro.message.view.viewholder;

import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.message.view.viewholder.forward.ForwardMenu;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.file.FileUnityUtil;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.http.UamApiService;
import com.quaviro.sled.http.file.FileDownloader;
import com.quaviro.sled.http.file.FileUploader;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.message.FileMessageContent;
import com.quaviro.sled.util.UITools;
import com.dinuscxj.progressbar.CircleProgressBar;

import io.reactivex.observers.DisposableObserver;

import java.util.List;

public class FileMessageViewHolder extends MessageOrientationBubbleViewHolder {

    protected View fileIconView;
    protected View progressMaskView;
    protected TextView transmittedSizeView;
    protected TextView fileSizeView;
    protected TextView fileNameView;
    protected CircleProgressBar progressBar;
    protected ImageView fileStatusView;

    protected FileMessageContent messageContent;
    protected DisposableObserver<ProgressInfo> progressSubscriber;

    protected FileUnityUtil fileUnityUtil;

    public FileMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(itemView, adapter, isReceiver);
    }

    @Override
    public void initialize() {
        super.initialize();

        // The whole inflated layout becomes the content view, so `contentView` later refers to
        // this same root for click handling.
        View contentView = layoutInflater.inflate(R.layout.chat_msg_content_file, null);

        fileIconView = contentView.findViewById(R.id.file_icon_view);
        progressMaskView = contentView.findViewById(R.id.progress_mask_view);
        progressBar = (CircleProgressBar)contentView.findViewById(R.id.progress_bar);
        fileStatusView = (ImageView)contentView.findViewById(R.id.file_status_view);
        fileNameView = (TextView)contentView.findViewById(R.id.file_name_view);
        transmittedSizeView = (TextView)contentView.findViewById(R.id.transmitted_size_view);
        fileSizeView = (TextView)contentView.findViewById(R.id.file_size_view);

        setContentView(contentView);
        contentView.setOnLongClickListener(defaultLongClickListener);
    }

    @Override
    protected void initSelfAfterSetContentView() {
        super.initSelfAfterSetContentView();
        // Only own-message bubbles get this background override, while other parties' bubbles keep
        // the base styling.
        contentLayout.setBackgroundResource(R.drawable.chat_msg_cell_self_inversion_white_content_selector);
    }

    protected void setProgress(final ProgressInfo progressInfo, final boolean isDownload) {
        // The transfer subject may emit on a worker thread, but Android views may only be touched
        // on the main thread. Calls already on the main looper run directly, and others are posted
        // to `uiHandler`.
        if(Looper.myLooper() == Looper.getMainLooper()){
            setProgressOnMainThread(progressInfo, isDownload);
        }
        else {
            BaseApplication.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    setProgressOnMainThread(progressInfo, isDownload);
                }
            });
        }
    }

    protected void setProgressOnMainThread(final ProgressInfo progressInfo, final boolean isDownload) {
        int progress = progressInfo.getPercent();
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
        progressMaskView.setVisibility(View.VISIBLE);
        transmittedSizeView.setVisibility(View.VISIBLE);
        // The trailing slash makes this text read as transferred-over-total when shown beside
        // `fileSizeView`, which holds the full size.
        transmittedSizeView.setText(FileUtil.getFileSize(progressInfo.transferred) + "/");
    }

    @Override
    public void setMessageEntityCore(DMessageModel msgEntity) {
        // View holders are reused across rows, so the previous message's transfer observer is
        // disposed first. Otherwise an old transfer's progress would keep drawing over the new
        // message.
        if(progressSubscriber != null) {
            progressSubscriber.dispose();
            progressSubscriber = null;
        }

        super.setMessageEntityCore(msgEntity);

        messageContent = (FileMessageContent)msgEntity.getMessageContent();
        // This hides any progress overlay left from a previous binding and restores the
        // tap-to-open listener before the new state is applied.
        setDefaultViews();
        // A receiver looks up a download keyed by the file's local path. A sender only looks for
        // an upload while the status is SENDING. If the manager has no entry, nothing is
        // subscribed and the default views stay.
        if(isReceiver) {
            FileDownloader downloader = FileDownloader.downloadManager
                    .get(FileStorageClient.getInstance().getDownloadKey(messageContent.getFile().getAbsolutePath()));
            if(downloader != null)
                downloader.getDownloadSubject()
                        .subscribe(createProgressSubscriber(true));
        }
        else if(msgEntity.getSendStatus() == BaseMessageModel.MSG_SEND_STATUS_SENDING) {
            FileUploader uploader = FileUploader.uploadManager.get(messageContent.getUploadKey());
            if(uploader != null)
                uploader.getUploadSubject()
                    .subscribe(createProgressSubscriber(false));
        }

        // Rebuilt on every bind from the download URL, name and size. It supplies the icon and
        // handles `openDetail`, and carries the message id as an extra.
        fileUnityUtil = FileUnityUtil.create(context, messageContent.getDownloadUrl(),
                messageContent.getFileName(), messageContent.getSize());
        fileUnityUtil.putExtra("msgId", msgEntity.getMsgId());
        fileIconView.setBackgroundResource(fileUnityUtil.getIconResId());

        fileNameView.setText(messageContent.getFileName());
        fileSizeView.setText(FileUtil.getFileSize(messageContent.getSize()));
    }

    protected void setDefaultViews() {
        transmittedSizeView.setVisibility(View.GONE);
        fileStatusView.setVisibility(View.INVISIBLE);
        progressMaskView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        contentView.setOnClickListener(openFileListener);
    }

    protected View.OnClickListener openFileListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //打开文件
            if(TextUtils.isEmpty(messageContent.getDownloadUrl())) {
                if(messageContent.getSendFile() != null) {
                    return;
                }
                BaseApplication.Instance.postToast("fileId is empty!", Toast.LENGTH_SHORT);
                return;
            }

            fileUnityUtil.openDetail();
            // Only after the detail view is opened is the read notice sent.
            sendReadedWhenReceiver();
        }
    };

    protected DisposableObserver<ProgressInfo> createProgressSubscriber(boolean isDownload) {
        // Any earlier observer is disposed, so only the newest subscription can update this
        // holder. This also covers `tryAutoDownload` calling in without a preceding bind.
        if(progressSubscriber != null) {
            progressSubscriber.dispose();
            progressSubscriber = null;
        }
        progressSubscriber = new DisposableObserver<ProgressInfo>() {

            @Override
            public void onComplete() {
                // On completion the row is redrawn from the model, which replaces the progress
                // overlay with the final state.
                refresh();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                FileMessageContent messageContent = (FileMessageContent)msgEntity.getMessageContent();
                // The failure status is written into the message content before `refresh`, so the
                // redraw shows the failed state. The toast then shows the formatted error, falling
                // back to the given default text.
                messageContent.setFileStatus(FileMessageContent.FileStatus.FAIL);

                refresh();

                BaseApplication.Instance.postToast(CustomException.formatMessage(e, "操作失败"), Toast.LENGTH_LONG);
            }

            @Override
            public void onNext(ProgressInfo progressInfo) {
                setProgress(progressInfo, isDownload);
            }
        };
        return progressSubscriber;
    }

    @Override
    protected List<ViewHolderLongClickMenu> getContextMenuItemList() {
        List<ViewHolderLongClickMenu> result = super.getContextMenuItemList();

        result.addAll(ForwardMenu.createForwardMenus(context, msgEntity));

        // Collect is offered only when the message is not read-only. Reply is always appended
        // after it.
        if(!DMessageModel.isMsgReadOnly(msgEntity.getMsgId()))
            result.add(getLongClickMenuCollection());
        result.add(getLongClickMenuReply());

        return result;
    }

    @Override
    protected void onContextMenuItemClick(ViewHolderLongClickMenu menu) {
        // Forward items are tried first. Only when the forward handler does not consume the click
        // is collect or the base handling checked.
        if(!ForwardMenu.handleContextMenuItemClick(context, menu, msgEntity)) {
            if(menu != null && menu.equals(getLongClickMenuCollection())) {
                UnityCollectionModel collectionModel = new UnityCollectionModel();
                collectionModel.setSourceType(msgEntity.getFromType());
                collectionModel.setSourceId(msgEntity.getFromId());
                collectionModel.setSourceName(msgEntity.getFromName());
                collectionModel.setSourceDisplayName(msgEntity.getSourceDisplayName());
                // The collection records the sender's type, id, name and display name, with
                // content type 6 and the message's raw content.
                collectionModel.setContentType(6);
                collectionModel.setContent(msgEntity.getContent());
                UamApiService.addUnityCollection(collectionModel);

            } else {
                super.onContextMenuItemClick(menu);
            }
        }
    }

    @Override
    protected boolean canOpenSelectMode() {
        // Select mode needs both the base condition and a successful send, so messages still
        // sending or failed cannot be selected.
        return super.canOpenSelectMode() && msgEntity.getSendStatus() == BaseMessageModel.MSG_SEND_STATUS_SUCCESS;
    }

    @Override
    protected String getReadedString() {
        // The read-receipt texts for files use the received or not-received wording in place of
        // the base strings.
        return UITools.getString(R.string.received_file);
    }

    @Override
    protected String getUnreadedString() {
        return UITools.getString(R.string.not_received_file);
    }

    @Override
    protected String getAllReadedString() {
        return UITools.getString(R.string.all_received_file);
    }

    @Override
    protected String getUnreadedPersonCountString() {
        return UITools.getString(R.string.not_received_person_count);
    }

    @Override
    public void tryAutoDownload() {
        super.tryAutoDownload();
        // A fresh download observer is handed to the content, so any auto-started download reports
        // progress into this holder's views.
        messageContent.tryAutoDownload(createProgressSubscriber(true));
    }
}
