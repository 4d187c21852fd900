/*
 * Displays an image message in a chat bubble and decides on each bind whether to download the
 * picture, show a local file, or show a failure placeholder. It also drives a progress overlay
 * from upload and download progress streams. setMessageEntityCore is the entry point: it disposes
 * any earlier progress subscriber, works out isEncrypted, resets the views, and then branches on
 * send status and image status. Downloads either run on a new thread through FileStorageClient or
 * reuse an in-flight FileDownloader looked up by key; in both cases progress reaches the single
 * shared progressSubscriber, which updates the bar and calls refresh() on completion or error.
 * Encrypted images are downloaded to a ".enc" sibling file and decrypted when the download
 * completes.
 */
package com.quaviro.message.view.viewholder;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.message.view.viewholder.forward.ForwardMenu;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.http.UamApiService;
import com.quaviro.sled.http.file.FileDownloader;
import com.quaviro.sled.http.file.FileUploader;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.message.ImageMessageContent;
import com.quaviro.sled.msgctr.MessageHelper;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.util.EmptyImageLoadingListener;
import com.quaviro.sled.util.QDecoderHandler;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.extension.BGImageLoader;

import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.util.List;

public class ImageMessageViewHolder extends MessageOrientationInversionBubbleViewHolder implements View.OnClickListener{

    protected ImageView imageView;
    protected View progressMaskView;
    protected CircleProgressBar progressBar;
    protected ImageMessageContent messageContent;
    /**
     * True only when the content carries a non-empty cipher key and the client has a message
     * encryptor; download() uses it to choose between the encrypted full-file path and the plain
     * thumbnail path.
     */
    protected boolean isEncrypted;

    public ImageMessageViewHolder(View rootLayout, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(rootLayout, adapter, isReceiver);
    }

    @Override
    public void initialize() {
        super.initialize();
        View imageContentView = layoutInflater.inflate(R.layout.chat_msg_content_image, null);
        imageView = imageContentView.findViewById(R.id.image_view);
        progressMaskView = imageContentView.findViewById(R.id.progress_mask_view);
        progressBar = imageContentView.findViewById(R.id.progress_bar);
        setContentView(imageContentView);
        imageContentView.setOnClickListener(this);
        imageContentView.setOnLongClickListener(defaultLongClickListener);
    }


    /**
     * Callable from any thread: progress events arrive from the download threads started below, so
     * when off the main looper the update is posted to rootLayout to keep view changes on the UI
     * thread.
     */
    protected void setProgress(final int percent) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setProgressOnMainThread(percent);
        } else {
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    setProgressOnMainThread(percent);
                }
            });
        }

    }


    protected void setProgressOnMainThread(int percent) {
        // Makes the overlay visible on every update, because setMessageEntityCore hides it on each
        // bind and the first progress event must show it again.
        progressBar.setVisibility(View.VISIBLE);
        progressMaskView.setVisibility(View.VISIBLE);
        progressBar.setProgress(percent);
    }

    @Override
    public void setMessageEntityCore(DMessageModel msgEntity) {
        // Disposes the previous message's subscriber first, so that progress from an older
        // transfer cannot keep updating this reused holder.
        resetProgressSubscriber();
        super.setMessageEntityCore(msgEntity);
        messageContent = (ImageMessageContent) msgEntity.getMessageContent();
        isEncrypted = !TextUtils.isEmpty(messageContent.getCipherKey()) && MessageService.getClient().getMessageEncryptor() != null;
        ImageMessageContent.ImageStatus imageStatus = messageContent.getImageStatus();

        // Resets the overlay and placeholder before branching, because the holder may still be
        // showing a previous message's picture or progress.
        progressBar.setVisibility(View.INVISIBLE);
        progressMaskView.setVisibility(View.INVISIBLE);
        imageView.setImageResource(R.drawable.chat_msg_default_img_bg);
        // For sent messages the image status decides the view: INIT starts a download, ORIGINAL
        // and THUMBNAIL show the matching local file, and FAIL shows the failure image; any other
        // status leaves the default placeholder.
        if(msgEntity.getSendStatus() == BaseMessageModel.MSG_SEND_STATUS_SUCCESS) {
            if (imageStatus == ImageMessageContent.ImageStatus.INIT) {
                this.download();
            } else if (imageStatus == ImageMessageContent.ImageStatus.ORIGINAL) {
                setImageViews(messageContent.getImageFile());
            } else if (imageStatus == ImageMessageContent.ImageStatus.THUMBNAIL) {
                setImageViews(messageContent.getThumbnailFile());
            } else if (imageStatus == ImageMessageContent.ImageStatus.FAIL) {
                setFailViews();
            }
        }
        else {
            // For unsent messages, the local send file is shown only when checkSendFile() passes.
            // While sending, an upload still registered under the upload key feeds progress;
            // otherwise the bar is fixed at 0 when no download URL exists yet and at 100 once one
            // does.
            if(messageContent.checkSendFile()) {
                File sendFile = messageContent.getSendFile();
                setImageViews(sendFile);
                if(msgEntity.getSendStatus() == BaseMessageModel.MSG_SEND_STATUS_SENDING) {
                    FileUploader fileUploader = FileUploader.uploadManager.get(messageContent.getUploadKey());
                    if(fileUploader != null) {
                        fileUploader.getUploadSubject().subscribe(createProgressSubscriber());
                    } else {
                        if(TextUtils.isEmpty(messageContent.getDownloadUrl())) {
                            setProgress(0);
                        } else {
                            setProgress(100);
                        }
                    }
                }
            }
        }
    }

    /**
     * On a load failure the status becomes FAIL and the default placeholder is restored; the
     * failure image itself appears only on the next bind, through setFailViews.
     */
    protected ImageLoadingListener imageLoadingListener = new EmptyImageLoadingListener() {
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            super.onLoadingFailed(imageUri, view, failReason);
            messageContent.setImageStatus(ImageMessageContent.ImageStatus.FAIL);
            imageView.setImageResource(R.drawable.chat_msg_default_img_bg);
        }
    };

    protected void setImageViews(File file) {
        // Wraps the absolute path in the loader's file scheme so that the image is read from local
        // disk rather than fetched.
        BGImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(file.getAbsolutePath()), imageView, imageLoadingListener);
    }

    protected void setFailViews() {
        imageView.setImageResource(R.drawable.chat_msg_default_failed_img_bg);
    }

    protected void download() {
        if(isEncrypted) {
            downloadEncrypt();
        }
        else {
            downloadThumbnail();
        }
    }

    protected void downloadThumbnail() {
        // Captures this message's content and target file so the background thread keeps working
        // on them even if the holder is rebound meanwhile.
        final ImageMessageContent messageContent = this.messageContent;
        final File imageFile = messageContent.getThumbnailFile();
        // The key is derived from the thumbnail path, so a download already running for the same
        // file is joined rather than started twice.
        FileDownloader fileDonwload = FileDownloader.downloadManager.get(FileStorageClient.getInstance().getDownloadKey(imageFile.getAbsolutePath()));
        if (fileDonwload == null) {
            setProgress(0);
            new Thread() {
                @Override
                public void run() {
                    try {
                        FileStorageClient.getInstance().getFile(
                                messageContent.getDownloadUrl(),
                                imageFile.getAbsolutePath(),
                                300,
                                0,
                                createProgressSubscriber());
                    } catch (Exception exp) {
                        exp.printStackTrace();
                        // Only the stored status changes here; the views stay as they are until
                        // the holder is bound again.
                        messageContent.setImageStatus(ImageMessageContent.ImageStatus.FAIL);
                    }
                }
            }.start();
        } else {
            fileDonwload.getDownloadSubject().subscribe(createProgressSubscriber());
        }
    }

    /**
     * Downloads the full file, not the thumbnail, to the image path plus ".enc" (for example
     * /x/a.jpg becomes /x/a.jpg.enc); the completion handler then decrypts it into /x/a.jpg.
     */
    protected void downloadEncrypt() {
        final ImageMessageContent messageContent = this.messageContent;
        final File imageFile = messageContent.getFile();
        final File encryptFile = new File(imageFile.getAbsolutePath() + ".enc");
        FileDownloader fileDonwload = FileDownloader.downloadManager.get(FileStorageClient.getInstance().getDownloadKey(encryptFile.getAbsolutePath()));
        if (fileDonwload == null) {
            setProgress(0);
            new Thread() {
                @Override
                public void run() {
                    try {
                        FileStorageClient.getInstance().getFile(
                                messageContent.getDownloadUrl(),
                                encryptFile.getAbsolutePath(),
                                0,
                                0,
                                createEncryptProgressSubscriber(encryptFile.getAbsolutePath(), imageFile.getAbsolutePath()));
                    } catch (Exception exp) {
                        exp.printStackTrace();
                        messageContent.setImageStatus(ImageMessageContent.ImageStatus.FAIL);
                    }
                }
            }.start();
        } else {
            fileDonwload.getDownloadSubject().subscribe(createEncryptProgressSubscriber(encryptFile.getAbsolutePath(), imageFile.getAbsolutePath()));
        }
    }

    protected void resetProgressSubscriber() {
        if(progressSubscriber != null) {
            progressSubscriber.dispose();
            progressSubscriber = null;
        }
    }

    /**
     * At most one subscriber is live per holder: every create method disposes the previous one
     * before storing its new one here.
     */
    protected DisposableObserver<ProgressInfo> progressSubscriber;
    protected DisposableObserver<ProgressInfo> createProgressSubscriber(){
        resetProgressSubscriber();
        progressSubscriber = new ImageProgressSubscriber();
        return progressSubscriber;
    }

    protected DisposableObserver<ProgressInfo> createEncryptProgressSubscriber(final String encryptFilePath, final String imageFilePath) {
        resetProgressSubscriber();
        // Captures the conversation type, conversation id and cipher key now, so decryption uses
        // the values of the message bound when the download began.
        final int talkWithType = msgEntity.getTalkWithType();
        final String talkWithId = msgEntity.getTalkWithId();
        final String cipherKey = messageContent.getCipherKey();
        progressSubscriber = new ImageProgressSubscriber(){
            @Override
            public void onComplete() {
                super.onComplete();
                try {
                    // Decrypt the downloaded file unless a decrypted copy already exists
                    File decodeFile = new File(imageFilePath);
                    // A zero-length file at the image path counts as missing and is decrypted
                    // again.
                    if(!decodeFile.exists() || decodeFile.length() == 0) {
                        MessageService.getClient().getMessageEncryptor().decryptMedia(talkWithType, talkWithId, encryptFilePath, imageFilePath, cipherKey);
                    }
                    super.onComplete();
                } catch (Throwable exp) {
                    exp.printStackTrace();
                    super.onError(exp);
                }
            }
        };
        return progressSubscriber;
    }

    /**
     * Maps stream events to the views: each percent goes to setProgress, completion calls
     * refresh(), and an error marks the content FAIL before refreshing.
     */
    class ImageProgressSubscriber extends  DisposableObserver<ProgressInfo>{

        @Override
        public void onComplete() {
            refresh();
        }

        @Override
        public void onError(Throwable e) {
            // Reads the content of whichever entity is bound when the error arrives, rather than a
            // copy captured when the download started.
            ImageMessageContent messageContent = (ImageMessageContent) msgEntity.getMessageContent();
            messageContent.setImageStatus(ImageMessageContent.ImageStatus.FAIL);
            refresh();
        }

        @Override
        public void onNext(ProgressInfo progressInfo) {
            setProgress(progressInfo.getPercent());
        }
    }


    @Override
    public void onClick(View v) {
        // Tapping a failed image resets it to INIT and refreshes, and a bind with INIT status on a
        // sent message starts a new download; a loaded image opens the media viewer instead.
        if (messageContent.getImageStatus() == ImageMessageContent.ImageStatus.FAIL) {
            messageContent.setImageStatus(ImageMessageContent.ImageStatus.INIT);
            refresh();
        } else if (messageContent.getImageStatus() == ImageMessageContent.ImageStatus.THUMBNAIL || messageContent.getImageStatus() == ImageMessageContent.ImageStatus.ORIGINAL) {
            // The cast requires the holder's context to be an Activity.
            MessageHelper.openMedia((Activity) context, rawMsgEntity, null);
        }
    }

    public void tryDecodeQrCode(Context applicationContext) {
        // Only a BitmapDrawable can be decoded; any other drawable leaves this method doing
        // nothing.
        Drawable dr = imageView.getDrawable();
        if(dr instanceof BitmapDrawable) {
            QDecoderHandler.tryHandlerImage(applicationContext, ((BitmapDrawable)dr).getBitmap());
        }
    }

    @Override
    protected boolean canOpenSelectMode() {
        // Selection mode is offered only for messages whose send succeeded.
        return super.canOpenSelectMode() && msgEntity.getSendStatus() == BaseMessageModel.MSG_SEND_STATUS_SUCCESS;
    }

    @Override
    protected List<ViewHolderLongClickMenu> getContextMenuItemList(){
        // Builds the menu in this order: the base items, the forward items, QR identification,
        // collection (omitted for read-only messages), and then reply.
        List<ViewHolderLongClickMenu> result = super.getContextMenuItemList();
        result.addAll(ForwardMenu.createForwardMenus(context, msgEntity));
        result.add(getLongClickMenuIdentifyQrCode());
        if(!DMessageModel.isMsgReadOnly(msgEntity.getMsgId())) {
            result.add(getLongClickMenuCollection());
        }
        result.add(getLongClickMenuReply());
        return result;
    }

    @Override
    protected void onContextMenuItemClick(ViewHolderLongClickMenu menu) {
        // Forward menus are tried first; when they handle the click, none of the branches below
        // run.
        if(!ForwardMenu.handleContextMenuItemClick(context, menu, msgEntity)) {
            if (menu != null && menu.equals(getLongClickMenuIdentifyQrCode())) {
                tryDecodeQrCode(context);

            } else if (menu != null && menu.equals(getLongClickMenuCollection())) {
                // Fills the collection entry from the sender fields and the raw message content,
                // with content type 3, and submits it through the API service.
                UnityCollectionModel collectionModel = new UnityCollectionModel();
                collectionModel.setSourceType(msgEntity.getFromType());
                collectionModel.setSourceId(msgEntity.getFromId());
                collectionModel.setSourceName(msgEntity.getFromName());
                collectionModel.setSourceDisplayName(msgEntity.getSourceDisplayName());
                collectionModel.setContentType(3);
                collectionModel.setContent(msgEntity.getContent());
                UamApiService.addUnityCollection(collectionModel);
            }
            else {
                super.onContextMenuItemClick(menu);
            }
        }
    }

    @Override
    public void tryAutoDownload() {
        super.tryAutoDownload();
        messageContent.tryAutoDownload();
    }
}
