/*
 * Shows a chat bubble for a file sent directly between peers, with different layouts and controls
 * for the receiving side and the sending side. Binding a message goes through
 * setMessageEntityCore. It resets the progress views and, on the receiving side, reattaches to any
 * download already running for the file. The self and other hooks then choose which of the done,
 * receive, offline and cancel controls are visible. Download progress comes in through an RxJava
 * observer, and upload progress comes through FileServer event-bus events matched by message id;
 * both reach setProgress, which moves the work onto the main thread. The holder keeps at most one
 * progressSubscriber and disposes the old one whenever it rebinds or creates a new one.
 */
package com.quaviro.message.view.viewholder;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.apns.APNSMessageProcessor;
import com.quaviro.sled.eventbus.BGEventBus;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.file.FileUnityUtil;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.http.UamApiService;
import com.quaviro.sled.http.file.FileDownloader;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.message.FileOnlineMessageContent;
import com.quaviro.sled.p2p.FileServer;
import com.quaviro.json.JsonUtil;
import com.quaviro.sled.util.UITools;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.google.common.eventbus.Subscribe;

import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.util.List;

public class FileOnlineMessageViewHolder extends MessageOrientationBubbleViewHolder {
    /**
     * The one observer currently drawing download progress into this bubble. It is disposed on
     * every rebind and whenever a replacement is created, so a recycled holder stops showing
     * progress for a message it no longer displays.
     */
    protected DisposableObserver<ProgressInfo> progressSubscriber;

    protected TextView fileReceiveView;
    protected View changeToOfflineModeView;
    protected View doneView;
    protected View fileIconView;
    protected View progressMaskView;
    protected CircleProgressBar progressBar;
    protected ImageView fileStatusView;
    protected TextView fileNameView;
    protected TextView transmittedSizeView;
    protected TextView fileSizeView;
    protected View cancelView;

    public FileOnlineMessageViewHolder(View convertView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(convertView, adapter, isReceiver);
    }

    /**
     * Assigned in setMessageEntityCore. The click listeners, download code and progress code all
     * read it, so they expect a message to have been bound first.
     */
    protected FileOnlineMessageContent messageContent;
    protected FileUnityUtil fileUnityUtil;

    @Override
    public void initialize() {
        super.initialize();
        View contentView;
        // The layout choice matters later: the receiver hook looks up file_receive_view and the
        // sender hook looks up change_to_offline_mode_view, and each of those views is expected in
        // its side's layout.
        if(this.isReceiver)
            contentView = layoutInflater.inflate(R.layout.chat_msg_content_file_online_receive, null);
        else
            contentView = layoutInflater.inflate(R.layout.chat_msg_content_file_online_send, null);

        fileIconView = contentView.findViewById(R.id.file_icon_view);
        progressMaskView = contentView.findViewById(R.id.progress_mask_view);
        progressBar = (CircleProgressBar) contentView.findViewById(R.id.progress_bar);
        fileStatusView = (ImageView) contentView.findViewById(R.id.file_status_view);
        fileNameView = (TextView) contentView.findViewById(R.id.file_name_view);
        transmittedSizeView = (TextView) contentView.findViewById(R.id.transmitted_size_view);
        fileSizeView = (TextView) contentView.findViewById(R.id.file_size_view);
        doneView = contentView.findViewById(R.id.done_view);
        setContentView(contentView);
        contentView.setOnLongClickListener(defaultLongClickListener);
    }

    @Override
    protected void initSelfAfterSetContentView() {
        super.initSelfAfterSetContentView();
        contentLayout.setBackgroundResource(R.drawable.chat_msg_cell_self_inversion_white_content_selector);
        changeToOfflineModeView = contentView.findViewById(R.id.change_to_offline_mode_view);
        cancelView = contentView.findViewById(R.id.cancel_view);

        // Switching to offline mode works only while the local source file still exists; in that
        // case the content is changed to offline and command code 2 is sent, otherwise a not-found
        // toast is shown.
        changeToOfflineModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File fileSend = messageContent.getSendFile();
                if(fileSend != null && fileSend.exists()){
                    messageContent.changeToOffline();
                    messageContent.sendCmdMessage(2);
                }else{
                    BaseApplication.Instance.postToast(R.string.not_found_this_file, Toast.LENGTH_SHORT);
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sender's cancel also sends command code 2, and the returned message is
                // passed to processFileOnline.
                DMessageModel msg = messageContent.sendCmdMessage(2);
                APNSMessageProcessor.processFileOnline(msg);
            }
        });
    }

    @Override
    protected void initOtherAfterSetContentView() {
        super.initOtherAfterSetContentView();
        fileReceiveView = (TextView) contentView.findViewById(R.id.file_receive_view);
        cancelView = contentView.findViewById(R.id.cancel_view);

        fileReceiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadAndOpenFile();
            }
        });
        // The receiver's cancel stops any downloader running for the save path and redraws the
        // bubble. It then sends command code 3 whether or not a download was running.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File file = messageContent.getFile();
                FileDownloader downloader = FileStorageClient.getInstance().getDownloader(file.getAbsolutePath());
                if(downloader != null){
                    downloader.cancel();
                    refresh();
                }

                DMessageModel msg = messageContent.sendCmdMessage(3);
                APNSMessageProcessor.processFileOnline(msg);
            }
        });
    }

    /**
     * Runs the download on a new plain thread starting at offsets 0,0, with progress going to a
     * fresh observer. A Throwable thrown by getFile is only printed and does not change the bubble
     * here.
     */
    protected void fileReceive(){
        final File saveFile = messageContent.getFile();
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    FileStorageClient.getInstance().getFile(messageContent.getDownloadUrl(),
                            saveFile.getAbsolutePath(),
                            0,0,
                            createProgressSubscriber(true));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Progress can arrive from download threads or from event-bus posts. Off the main looper the
     * update is posted to uiHandler, so the views are only changed on the main thread.
     */
    protected void setProgress(final ProgressInfo progressInfo, final boolean isDownload){
        if(Looper.myLooper() == Looper.getMainLooper()){
            setProgressOnMainThread(progressInfo, isDownload);
        }else{
            BaseApplication.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    setProgressOnMainThread(progressInfo, isDownload);
                }
            });
        }
    }

    protected void setProgressOnMainThread(ProgressInfo progressInfo, boolean isDownload){
        int percent = progressInfo.getPercent();
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(percent);

        progressMaskView.setVisibility(View.VISIBLE);
        transmittedSizeView.setVisibility(View.VISIBLE);
        // The trailing slash lets this text read as transferred/total next to fileSizeView, which
        // already shows the full size.
        transmittedSizeView.setText(FileUtil.getFileSize(progressInfo.transferred) + "/");
    }

    @Override
    public void setMessageEntityCore(DMessageModel msgEntity) {
        // Dispose before rebinding; otherwise the previous message's observer would keep writing
        // progress into this reused bubble.
        if(this.progressSubscriber != null){
            progressSubscriber.dispose();
            progressSubscriber = null;
        }

        this.messageContent = (FileOnlineMessageContent) msgEntity.getMessageContent();
        super.setMessageEntityCore(msgEntity);

        setDefaultViews();
        // Only the receiving side reattaches. If a downloader for this save path is still running,
        // for example after the row was scrolled away and back, a new observer subscribes to its
        // subject so progress resumes here.
        if(isReceiver){
            FileDownloader downloader = FileStorageClient.getInstance().getDownloader(messageContent.getFile().getAbsolutePath());
            if(downloader != null)
                downloader.getDownloadSubject().subscribe(createProgressSubscriber(true));
        }

        // Built from the file name and size to supply the icon resource; the message id is
        // attached as the msgId extra.
        fileUnityUtil = FileUnityUtil.create(context,
                null, messageContent.getFileName(), messageContent.getSize());
        fileUnityUtil.putExtra("msgId", msgEntity.getMsgId());
        fileIconView.setBackgroundResource(fileUnityUtil.getIconResId());
        fileNameView.setText(messageContent.getFileName());
        fileSizeView.setText(FileUtil.getFileSize(messageContent.getSize()));
    }

    @Override
    protected void setMessageEntityOnOther() {
        super.setMessageEntityOnOther();
        File file = messageContent.getFile();
        // On the receiving side, whether the file exists locally decides between the done mark and
        // the receive and cancel buttons. INVISIBLE keeps the layout space reserved.
        if(file.exists()){
            doneView.setVisibility(View.VISIBLE);
            fileReceiveView.setVisibility(View.INVISIBLE);
            cancelView.setVisibility(View.INVISIBLE);
        }else{
            doneView.setVisibility(View.INVISIBLE);
            fileReceiveView.setVisibility(View.VISIBLE);
            cancelView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setMessageEntityOnSelf() {
        super.setMessageEntityOnSelf();
        // On the sending side, completion comes from the done flag in the message's local extra
        // JSON, which defaults to false when it is absent.
        boolean isDone = JsonUtil.getBoolean(msgEntity.getLocalExtraInfoSafe(), "done", false);
        if(isDone){
            doneView.setVisibility(View.VISIBLE);
            changeToOfflineModeView.setVisibility(View.INVISIBLE);
            cancelView.setVisibility(View.INVISIBLE);
        }else{
            doneView.setVisibility(View.INVISIBLE);
            changeToOfflineModeView.setVisibility(View.VISIBLE);
            cancelView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the bubble back in its idle state on every bind. The transmitted size uses GONE so it
     * takes no space, and a tap on the bubble goes to downloadAndOpenFile.
     */
    protected void setDefaultViews(){
        transmittedSizeView.setVisibility(View.GONE);
        fileStatusView.setVisibility(View.INVISIBLE);
        progressMaskView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        contentView.setOnClickListener(openFileListener);
    }

    protected void downloadAndOpenFile(){
        // Does nothing unless the message was sent successfully. If the file exists locally it is
        // opened and a read notice is sent for receivers; otherwise a download is started.
        if(msgEntity.getSendStatus() != BaseMessageModel.MSG_SEND_STATUS_SUCCESS)
            return;
        File file = messageContent.getFile();
        if(!file.exists()){
            // Looks up the download manager under the storage client's key for the save path. If a
            // download is already running, a toast is shown instead of starting a second one.
            FileDownloader downloader = FileDownloader.downloadManager.get(FileStorageClient.getInstance().getDownloadKey(messageContent.getFile().getAbsolutePath()));
            if(downloader != null){
                BaseApplication.Instance.postToast("下载中...", Toast.LENGTH_SHORT);
            }else{
                fileReceive();
            }
        }else{
            FileUtil.openFile(context, file.getAbsolutePath());
            sendReadedWhenReceiver();
        }
    }

    /**
     * onNext forwards each ProgressInfo to setProgress and onComplete redraws the bubble. onError
     * marks whatever content is bound at that moment as FAIL, redraws, and shows a long toast
     * using CustomException.formatMessage with a fallback text.
     */
    protected DisposableObserver<ProgressInfo> createProgressSubscriber(final boolean isDownload){
        if(progressSubscriber != null){
            progressSubscriber.dispose();
            progressSubscriber = null;
        }
        progressSubscriber = new DisposableObserver<ProgressInfo>() {
            @Override
            public void onComplete() {
                refresh();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                FileOnlineMessageContent fileContent = (FileOnlineMessageContent) msgEntity.getMessageContent();
                fileContent.setFileStatus(FileOnlineMessageContent.FileStatus.FAIL);
                refresh();

                BaseApplication.Instance.postToast(CustomException.formatMessage(e,"下载失败"), Toast.LENGTH_LONG);
            }

            @Override
            public void onNext(ProgressInfo progressInfo) {
                setProgress(progressInfo, isDownload);
            }
        };
        return progressSubscriber;
    }


    protected View.OnClickListener openFileListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            downloadAndOpenFile();
        }
    };


    @Override
    protected List<ViewHolderLongClickMenu> getContextMenuItemList() {
        // File bubbles cannot be forwarded, so forward is removed from the inherited menu and
        // reply is added.
        List<ViewHolderLongClickMenu> list = super.getContextMenuItemList();
        list.remove(getLongClickMenuForward());
        list.add(getLongClickMenuReply());
        return list;
    }

    @Override
    protected void onContextMenuItemClick(ViewHolderLongClickMenu clickMenu) {
        // Collecting stores the sender's type, id, name and display name together with the raw
        // message content, using content type 6, through addUnityCollection. Every other menu item
        // goes to the parent.
        if (clickMenu != null && clickMenu.equals(getLongClickMenuCollection())) {
            UnityCollectionModel model = new UnityCollectionModel();
            model.setSourceType(msgEntity.getFromType());
            model.setSourceId(msgEntity.getFromId());
            model.setSourceName(msgEntity.getFromName());
            model.setSourceDisplayName(msgEntity.getSourceDisplayName());
            model.setContentType(6);
            model.setContent(msgEntity.getContent());
            UamApiService.addUnityCollection(model);
        } else {
            super.onContextMenuItemClick(clickMenu);
        }
    }

    @Override
    protected boolean canOpenSelectMode() {
        // Multi-select mode is turned off for file bubbles.
        return false;
    }

    @Override
    public void onViewAttachedToWindow() {
        super.onViewAttachedToWindow();
        // Registering on attach and unregistering on detach keeps only on-screen holders
        // subscribed to FileServer events. The two calls have to stay paired.
        BGEventBus.getInstance().registerEventBus(this);
    }

    @Override
    public void onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow();
        BGEventBus.getInstance().unregisterEventBus(this);
    }

    @Subscribe
    public void requestProgressBeginEvent(FileServer.RequestProgressBeginEvent event){
        // Every attached holder receives every event, so each handler first drops events whose id
        // does not match this message.
        if(!msgEntity.getMsgId().equals(event.id))
            return;
        // The start event shows nothing sent yet against the total; for a total of 2048 this is
        // ProgressInfo(0, 2048).
        setProgress(new ProgressInfo(0, event.total), false);
    }

    @Subscribe
    public void requestProgressEvent(FileServer.RequestProgressEvent event){
        if(!msgEntity.getMsgId().equals(event.id))
            return;
        setProgress(new ProgressInfo(event.transferred, event.total), false);
    }

    @Subscribe
    public void requestProgressEndEvent(FileServer.RequestProgressEndEvent event){
        if(!msgEntity.getMsgId().equals(event.id))
            return;
        // The end event forces transferred to equal total so the bar completes. It then refreshes
        // the message model and the bubble so the sender's done state can appear.
        setProgress(new ProgressInfo(event.total, event.total), false);

        msgEntity.refresh();
        refresh();
    }

    @Override
    protected String getReadedString() {
        // Replaces the shared read-status labels with file-received wording; the three getters
        // below do the same for the other read states.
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
}
