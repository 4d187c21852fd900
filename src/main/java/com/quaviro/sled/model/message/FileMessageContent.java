/*
 * Models a file message with a status that starts at INIT. It lazily reports OK once the local
 * file exists. It can also build one reusable downloader that fetches from downloadUrl into
 * getFile() with the stored size.
 */
package com.quaviro.sled.model.message;

import android.util.Pair;

import com.quaviro.sled.common.R;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.util.AutoDownloader;
import com.quaviro.sled.util.UITools;

import io.reactivex.Observer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileMessageContent extends FileStorageMessageContent {
    public enum FileStatus{
        INIT,
        OK,
        FAIL
    }

    protected FileStatus fileStatus;
    /**
     * Transient, so the downloader is left out of Gson and Java serialization and is recreated on
     * demand.
     */
    protected transient AutoDownloader autoDownloader;

    public FileMessageContent() {
        fileStatus = FileStatus.INIT;
    }

    public FileMessageContent(DMessageModel msgEntity) {
        super(msgEntity);
        fileStatus = FileStatus.INIT;
    }

    @Override
    public String getBrief() {
        return "["+ UITools.getLocaleTextResource(R.string.file)+"]" + fileName;
    }

    public FileStatus getFileStatus() {
        // Only INIT is promoted; OK and FAIL are returned unchanged, and a file that vanishes
        // later does not demote OK.
        if(fileStatus == FileStatus.INIT && getFile().exists()){
            fileStatus = FileStatus.OK;
        }
        return fileStatus;
    }

    public void setFileStatus(FileStatus fileStatus) {
        this.fileStatus = fileStatus;
    }

    @Override
    public Pair<String, List<File>> getShareToMailInfo() {
        String name = fileName;
        File file = getFile();
        // Prefers the real file name on disk, and falls back to fileName when the file is absent.
        if(file != null && file.exists()){
            name = file.getName();
        }
        String text = "[" + UITools.getLocaleTextResource(R.string.file) +"]" + name
         + " "  + UITools.getLocaleTextResource(R.string.please_check_the_attachment);
        List<File> files = new ArrayList<>();
        // The file is attached whenever getFile() is non-null, whether or not it exists.
        if(file != null)
            files.add(file);
        return new Pair<>(text, files);
    }

    public void tryAutoDownload(Observer<ProgressInfo> progressObserver){
        // Created once and reused, so later calls keep the downloadUrl, path and size taken on the
        // first call.
        if(autoDownloader == null)
            autoDownloader = new AutoDownloader(downloadUrl, getFile().getAbsolutePath(), size);
        autoDownloader.tryDownload(progressObserver);
    }
}
