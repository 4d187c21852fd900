/*
 * Holds a video chat message's content: it extends the file message content with a thumbnail
 * reference and keeps received videos in the user video directory. Before sending, doPrepare
 * uploads the video, generates a thumbnail through the native media library and uploads that too.
 * It then writes both returned ids back into the message record and broadcasts a refresh for that
 * message id. getBrief and getShareToMailInfo both use the localized "[video]" label, as the
 * preview text and as the mail title.
 */
package com.quaviro.sled.model.message;

import android.content.Intent;
import android.util.Pair;

import com.quaviro.mynative.MediaJNI;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.activity.VideoPlayActivity;
import com.quaviro.sled.common.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.file.storage.PutFileResponseContext;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.UITools;
import com.google.gson.annotations.Expose;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoMessageContent extends FileMessageContent {

    /**
     * File id of the uploaded thumbnail, filled by doPrepare from the thumbnail upload response
     * and serialized with the content.
     */
    @Expose
    protected String thumbnail;

    public VideoMessageContent() {
        super();
    }

    public VideoMessageContent(DMessageModel msgEntity) {
        super(msgEntity);
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public void setSendFile(File sendFile) {
        super.setSendFile(sendFile);
        // The extension becomes mp4 after the parent records the file, whatever the source file's
        // name ends with.
        extension = "mp4";
    }

    @Override
    public String getBrief(){
        return "[" + UITools.getLocaleTextResource(R.string.video) + "]";
    }

    @Override
    protected String saveDir() {
        return DirectoryUtil.getUserVideoDir();
    }

    @Override
    public void doPrepare() throws Exception {
        // Fails with a localized message when the file to send is gone, before any upload starts.
        if(!checkSendFile()){
            throw new CustomException(UITools.getLocaleTextResource(R.string.file_not_exit_check_has_delete));
        }

        File file = getSendFile();
        // The video is uploaded first, but its id is stored as the download url only after the
        // thumbnail step, so an exception while making or uploading the thumbnail leaves both
        // fields unset.
        String uploadedFileId = this.uploadFile(file, file.getName());

        File thumbFile = VideoPlayActivity.getThumbFile2(file.getAbsolutePath());
        MediaJNI.generateThumb2(file.getAbsolutePath(), thumbFile.getAbsolutePath());
        // The thumbnail goes to the same conversation target (talk-with id and type) as the
        // message, under the message's file name.
        PutFileResponseContext thumResponseContext = FileStorageClient.getInstance().
                putFile(getFileName(), thumbFile, msgEntity.getTalkWithId(), msgEntity.getTalkWithType(),null);

        setDownloadUrl(uploadedFileId);
        setThumbnail(thumResponseContext.getFullFileId());
        // The content is folded into the message entity and persisted before the broadcast, so a
        // listener that reloads by msgId sees the new url and thumbnail.
        msgEntity.refreshByMessageContent(this);
        msgEntity.update();


        Intent intent = new Intent(CommonStatic.ACTION_REFRESH_ONE_MSG);
        intent.putExtra("msgId", msgEntity.getMsgId());
        BaseApplication.Instance.sendLocalBroadcast(intent);
    }

    @Override
    public Pair<String, List<File>> getShareToMailInfo() {
        String title = "[" + UITools.getLocaleTextResource(R.string.video) + "]";
        File videoFile = getFile();
        List<File> fileList = new ArrayList<>();
        // A missing local file yields an empty attachment list rather than a null entry.
        if (videoFile != null) {
            fileList.add(videoFile);
        }
        return new Pair<>(title, fileList);
    }
}
