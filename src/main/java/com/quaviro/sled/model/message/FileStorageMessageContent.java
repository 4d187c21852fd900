/*
 * Models a file message whose file is uploaded to a file storage service before sending. The
 * @Expose fields make up the JSON content string, while the sendFile and file caches stay local.
 * isPrepareSend reports false until downloadUrl is set. doPrepare checks that the local file
 * exists, uploads it (encrypting into a ".enc" sibling when a subclass allows it), stores the
 * returned file id as downloadUrl, persists the message and broadcasts a refresh. getFile resolves
 * the local copy: the sender's file when present, otherwise a save path derived from the download
 * URL and file name. Upload cancellation finds the uploader by a key built from the message id.
 */
package com.quaviro.sled.model.message;

import android.content.Intent;
import android.text.TextUtils;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.common.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.file.storage.PutFileResponseContext;
import com.quaviro.sled.fragment.StorageFileDetailFragment;
import com.quaviro.sled.http.file.FileUploader;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.GSaveFileInfoModel;
import com.quaviro.sled.rx.EmptyThrowableAction;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.UITools;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.extension.GsonFactory;
import com.google.gson.extension.GsonFill;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * 文件存储服务消息
 */
public class FileStorageMessageContent extends MessageContent {
    /**
     * Display name. setSendFile may replace the file's own name with one recorded in
     * GSaveFileInfoModel.
     */
    @Expose
    @SerializedName("file_name")
    protected String fileName;

    /**
     * Length in bytes, taken from File.length() in setSendFile.
     */
    @Expose
    protected long size;

    /**
     * Holds the full file id returned by the storage upload; a non-empty value alone marks the
     * message as prepared.
     */
    @Expose
    @SerializedName("download_url")
    protected String downloadUrl;

    @Expose
    protected String extension;

    /**
     * Set only when uploadFile encrypts, to the value returned by encryptMedia.
     */
    @Expose
    @SerializedName("cipher_key")
    protected String cipherKey;

    public FileStorageMessageContent() {
        super();
    }

    public FileStorageMessageContent(DMessageModel msgEntity) {
        super(msgEntity);
    }

    protected File uploadFile;

    /**
     * Fills this existing instance from the JSON with an expose-aware Gson builder instead of
     * creating a new object.
     */
    @Override
    public void parseContentString(String content) {
        GsonFill.fill(GsonFactory.createGsonBuilderWithExpose(), content, this);
    }

    @Override
    public String toContentString() {
        return GsonFactory.getExposeGson().toJson(this);
    }

    @Override
    public String getBrief() {
        return UITools.getLocaleTextResource(R.string.file);
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getCipherKey() {
        return cipherKey;
    }

    public void setCipherKey(String cipherKey) {
        this.cipherKey = cipherKey;
    }


    protected File file;
    /**
     * Whenever the sender's file exists it wins and overwrites the cache on each call. Otherwise
     * the first computed save path is cached and kept even if downloadUrl changes later.
     */
    public File getFile() {
        if(checkSendFile()) {
            file = getSendFile();
        }
        if(file == null) {
            file = new File(generateSavePath());
        }
        return file;
    }

    protected String generateSavePath() {
        return StorageFileDetailFragment.generateSavePath(getDownloadUrl(), fileName).getAbsolutePath();
    }

    protected String saveDir() {
        return DirectoryUtil.getUserFileDirectory();
    }

    /**
     * True only when a send file is known and present on disk.
     */
    public boolean checkSendFile() {
        File sendFile = getSendFile();
        if(sendFile != null && sendFile.exists())
            return true;
        return false;
    }

    protected File sendFile;
    /**
     * Rebuilt lazily from the entity's stored path; an empty path leaves it null, so callers must
     * handle null.
     */
    public File getSendFile() {
        if(sendFile == null && !TextUtils.isEmpty(msgEntity.getFilePath()))
            sendFile = new File(msgEntity.getFilePath());
        return sendFile;
    }

    /**
     * sendFile must be non-null. The absolute path is stored on the entity so getSendFile can
     * recover the file after the content is reparsed.
     */
    public void setSendFile(File sendFile) {
        this.sendFile = sendFile;
        this.fileName = sendFile.getName();
        GSaveFileInfoModel saveFileInfoModel = GSaveFileInfoModel.getByLocalPath(sendFile.getAbsolutePath());
        if(saveFileInfoModel != null)
            this.fileName = saveFileInfoModel.getFileName();
        this.size = sendFile.length();
        this.extension = FileUtil.getFileExtentionsWithoutCase(fileName);
        msgEntity.setFilePath(sendFile.getAbsolutePath());
    }

    /**
     * Once an upload has stored downloadUrl, a resend skips doPrepare and does not upload again.
     */
    @Override
    public boolean isPrepareSend() {
        return !TextUtils.isEmpty(downloadUrl);
    }

    /**
     * Order matters: check the file, upload, write content into the entity, persist, then
     * broadcast. An empty result throws before persisting, so the message is never saved as
     * prepared without a URL.
     */
    @Override
    public void doPrepare() throws Throwable {
        super.doPrepare();
        if(!checkSendFile())
            throw new CustomException(UITools.getLocaleTextResource(R.string.file_not_exit_check_has_delete));
        downloadUrl = uploadFile();
        if(TextUtils.isEmpty(downloadUrl))
            throw new Exception("uploadFile result error,downloadUrl is empty!");
        msgEntity.refreshByMessageContent(this);
        msgEntity.update();

        Intent intent = new Intent(CommonStatic.ACTION_REFRESH_ONE_MSG);
        intent.putExtra("msgId", msgEntity.getMsgId());
        BaseApplication.Instance.sendLocalBroadcast(intent);
    }

    /**
     * The storage name is the original file name even when a modified copy is uploaded.
     */
    protected String uploadFile() throws Exception {
        File uploadFile = getSendFile();
        String uploadFileName = uploadFile.getName();
        return uploadFile(uploadFile, uploadFileName);
    }

    /**
     * When encryption applies, the encrypted copy is written next to the file (e.g. "/x/a.jpg" →
     * "/x/a.jpg.enc") and uploaded instead. The name passed in is still used. putFile returns its
     * result directly, so the refresh broadcast set for 1 s later fires while uploads longer than
     * that are still running.
     */
    protected String uploadFile(File uploadFile, String uploadFileName) throws Exception {
        if(isSupportEncrypt() && MessageService.getClient().getMessageEncryptor() != null) {
            File encryptFilePath =new File(uploadFile.getAbsolutePath() + ".enc");
            cipherKey = MessageService.getClient().getMessageEncryptor().encryptMedia(msgEntity.getTalkWithType(), msgEntity.getTalkWithId(), uploadFile.getAbsolutePath(), encryptFilePath.getAbsolutePath());
            uploadFile = encryptFilePath;
        }
        Observable.timer(1, TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                Intent intent = new Intent(CommonStatic.ACTION_REFRESH_ONE_MSG);
                intent.putExtra("msgId", msgEntity.getMsgId());
                BaseApplication.Instance.sendLocalBroadcast(intent);
            }
        }, new EmptyThrowableAction());
        // The upload key ties this upload to the message so onCancel can find the uploader.
        PutFileResponseContext responseContext =  FileStorageClient.getInstance().putFile(getUploadKey(), uploadFileName, uploadFile, msgEntity.getTalkWithId(), msgEntity.getTalkWithType(), null);
        return responseContext.getFullFileId();
    }

    /**
     * Off here; subclasses return true to encrypt before upload.
     */
    protected boolean isSupportEncrypt() {
        return false;
    }

    /**
     * Looks up the uploader under the same key used for putFile. Errors are swallowed so
     * cancelling never throws.
     */
    @Override
    public void onCancel() {
        super.onCancel();
        try {
            String uploadKey = getUploadKey();
            FileUploader fileUploader = FileUploader.uploadManager.get(uploadKey);
            if(fileUploader != null)
                fileUploader.cancel();
        }catch(Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: msgId "42" gives "filestorage_msg_42".
     */
    public String getUploadKey() {
        return "filestorage_msg_"+msgEntity.getMsgId();
    }
}
