/*
 * Image message content that reuses the file storage flow with encryption turned on. On upload,
 * the chosen definition selects a compressed copy, a rotation-corrected JPEG, or the file as is.
 * The upload name always stays that of the original file. On display, getImageStatus reports
 * whether the original or the thumbnail is present locally, falling back on file paths derived
 * from the download URL. tryAutoDownload fetches the image into the image loader's cache file for
 * that URL.
 */
package com.quaviro.sled.model.message;

import android.graphics.Bitmap;
import android.util.Pair;

import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.common.R;
import com.quaviro.sled.file.storage.FileStorageSetup;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.util.AutoDownloader;
import com.quaviro.sled.util.BitmapUtils;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.UITools;
import com.google.gson.annotations.Expose;
import com.nostra13.universalimageloader.extension.BGImageLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageMessageContent extends FileStorageMessageContent {

    /**
     * INIT is resolved lazily by getImageStatus.
     */
    public enum ImageStatus {
        INIT,
        THUMBNAIL,
        ORIGINAL,
        FAIL
    }

    /**
     * Both values go into the thumbnail file path, so changing them changes where existing
     * thumbnails are looked for.
     */
    public static final int IMAGE_THUMBNAIL_MAX_WIDTH = 0;
    public static final int IMAGE_THUMBNAIL_MAX_HEIGHT = 300;

    protected ImageStatus imageStatus = ImageStatus.INIT;

    protected File thumbnailFile;

    /**
     * Serialized flag kept in step with the definition by setImageDefinition.
     */
    @Expose
    protected boolean isOrigin;

    protected int imageDefinition;
    /**
     * Transient and built once by tryAutoDownload, then reused.
     */
    protected transient AutoDownloader autoDownloader;

    public boolean isOrigin() {
        return isOrigin;
    }

    public void setOrigin(boolean origin) {
        isOrigin = origin;
    }

    public ImageMessageContent() {
        super();
    }

    public ImageMessageContent(DMessageModel msgEntity) {
        super(msgEntity);
    }

    @Override
    public String getBrief() {
        return "["+UITools.getLocaleTextResource(R.string.image)+"]";
    }

    @Override
    protected String saveDir() {
        return DirectoryUtil.getUserImageDirectory();
    }

    /**
     * The sender's own file doubles as the thumbnail when present. Otherwise the path comes from
     * the download URL and the size constants and is cached.
     */
    public File getThumbnailFile() {
        if(checkSendFile()) {
            thumbnailFile = getSendFile();
        }
        if(thumbnailFile == null) {
            String thumbnailFilePath = FileStorageSetup.makeThumbnailFilePath(DirectoryUtil.getUserImageDirectory(), downloadUrl, IMAGE_THUMBNAIL_MAX_HEIGHT, IMAGE_THUMBNAIL_MAX_WIDTH);
            thumbnailFile = new File(thumbnailFilePath);
        }
        return thumbnailFile;
    }

    public File getImageFile() {
        return super.getFile();
    }

    /**
     * The original takes precedence over the thumbnail. If neither exists the status stays INIT
     * and is checked again on the next call.
     */
    public ImageStatus getImageStatus() {
        if(imageStatus == ImageStatus.INIT) {
            if(getImageFile().exists())
                imageStatus = ImageStatus.ORIGINAL;
            else if(getThumbnailFile().exists())
                imageStatus = ImageStatus.THUMBNAIL;
        }
        return imageStatus;
    }

    public void setImageStatus(ImageStatus imageStatus) {
        this.imageStatus = imageStatus;
    }

    public int getImageDefinition() {
        return imageDefinition;
    }

    public void setImageDefinition(int imageDefinition) {
        this.imageDefinition = imageDefinition;
        // isOrigin is true only for IMAGE_DEFINITION_ORIGINAL; any other value clears it.
        isOrigin = imageDefinition == CommonStatic.IMAGE_DEFINITION_ORIGINAL ? true : false;
    }

    /**
     * Standard and high definitions upload a compressed copy. Any other definition sends the file
     * as is, unless BitmapUtils.getRotation reports a non-zero rotation.
     */
    @Override
    protected String uploadFile() throws Exception {
        File uploadFile = getSendFile();
        File sendFile = uploadFile;
        if(getImageDefinition() == CommonStatic.IMAGE_DEFINITION_STANDARD) {
            sendFile = BitmapUtils.compressStandardDefinition(uploadFile);
        }else if(getImageDefinition() == CommonStatic.IMAGE_DEFINITION_HIGH) {
            sendFile = BitmapUtils.compressHighDefinition(uploadFile);
        }else {
            try {
                //如果是手机相册拍摄的话 有可能是方向错误的 需要修正一下
                int rotation = BitmapUtils.getRotation(uploadFile.getAbsolutePath());
                if (rotation != 0) {
                    // The corrected copy gets ".compress" inserted into the file name by
                    // FileUtil.insertFileNameEnd, next to the original.
                    String compressImagePath = FileUtil.insertFileNameEnd(uploadFile.getAbsolutePath(), ".compress");
                    File compressImageFile = new File(compressImagePath);
                    // A stale copy from an earlier attempt is removed before writing.
                    if (compressImageFile.exists()) {
                        compressImageFile.delete();
                    }
                    Bitmap bm = BitmapUtils.decodeFileWithRotation(uploadFile.getAbsolutePath(), null);
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(compressImagePath));
                    // Quality 100 keeps the corrected image as close to the original as JPEG
                    // allows.
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                    bos.close();
                    // Frees the bitmap pixels once the copy is on disk.
                    bm.recycle();
                    sendFile = new File(compressImagePath);
                }
            }catch (Throwable e) {
                // Any failure in the rotation step leaves sendFile as the untouched original, so
                // the upload still proceeds.
                e.printStackTrace();
            }
        }
        return uploadFile(sendFile, uploadFile.getName());
    }

    @Override
    protected boolean isSupportEncrypt() {
        return true;
    }

    /**
     * Attaches the local image file from getFile and titles the mail with the localized image
     * label, the file name and a hint to check the attachment.
     */
    @Override
    public Pair<String, List<File>> getShareToMailInfo() {
        File file = getFile();
        List<File> files = new ArrayList<>();
        if(file != null)
            files.add(file);
        String title = "["+ UITools.getLocaleTextResource(R.string.image)+"]"+fileName+" "+UITools.getLocaleTextResource(R.string.please_check_the_attachment);
        return new Pair<String, List<File>>(title, files);
    }

    /**
     * The downloader is created once, targeting the image loader's cache file for downloadUrl with
     * the expected size; later calls only retry it.
     */
    public void tryAutoDownload() {
        if(autoDownloader == null)
            autoDownloader = new AutoDownloader(downloadUrl, BGImageLoader.getInstance().getFile(downloadUrl).getAbsolutePath(), getSize());
        autoDownloader.tryDownload();
    }
}
