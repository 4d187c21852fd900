/*
 * Base for collected items backed by a downloadable file. The model's JSON fills the @Expose
 * fields (file_name, download_url, extension, size) through GsonFill, and toContentString writes
 * the same fields back, so only exposed fields survive a round trip. getFile builds a local path
 * once and caches it. The path's directory comes from saveDir, which subclasses override.
 */
package com.quaviro.sled.model.collection;

import android.text.TextUtils;

import com.quaviro.sled.AppInit;
import com.quaviro.sled.file.storage.FileStorageSetup;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.util.DirectoryUtil;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.extension.GsonFactory;
import com.google.gson.extension.GsonFill;

import java.io.File;

public abstract class FileStorageCollectionContent extends CollectionContent{
    /**
     * Not exposed, so it is never serialised. It is cached on the first getFile call and not
     * rebuilt if the fields change later.
     */
    protected File file;
    @Expose
    @SerializedName("file_name")
    protected String fileName;
    @Expose
    @SerializedName("download_url")
    protected String downloadUrl;
    @Expose
    protected String extension;
    @Expose
    protected Long size;

    public FileStorageCollectionContent(UnityCollectionModel collectionModel) {
        super(collectionModel);
    }

    @Override
    public void parseContentString(String msgContent) {
        // Fills this object's fields in place; this runs during the CollectionContent constructor.
        GsonFill.fill(GsonFactory.createGsonBuilderWithExpose(), msgContent, this);
    }

    @Override
    public String toContentString() {
        return GsonFactory.getExposeGson().toJson(this);
    }

    public File getFile() {
        if(file == null){
            String savePath = generateSavePath();
            this.file = new File(savePath);
        }
        return file;
    }

    protected String generateSavePath(){
        // The generated name comes from a key built from downloadUrl.
        String name = AppInit.fileNameGenerator.generate(FileStorageSetup.generateKey(downloadUrl));
        if(!TextUtils.isEmpty(fileName)){
            String baseName = new File(fileName).getName();
            String ext = FileUtil.getFileExtentions(baseName);
            if(!TextUtils.isEmpty(ext))
                ext = "." + ext;
            // Keeps the readable file name and puts the generated name in brackets before the
            // extension, giving name(generated).ext. getName first drops any directory part of
            // fileName.
            name = FileUtil.getNameWithoutExt(baseName) + "(" + name + ")" + ext;
        }
        return saveDir() + "/" + name;
    }

    protected String saveDir(){
        return DirectoryUtil.getUserFileDirectory();
    }
    @Override
    public String getId() {
        // The download URL doubles as the item id.
        return downloadUrl;
    }

    public String getFileName() {
        String name = fileName;
        String ext = FileUtil.getFileExtentions(fileName);
        // Adds the stored extension only when the name has none; for example, "report" with
        // extension "pdf" gives "report.pdf".
        if(TextUtils.isEmpty(ext) && !TextUtils.isEmpty(extension)){
            name = fileName + "." + extension;
        }
        return name;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getSize() {
        // A size missing from the JSON reads as 0.
        return size == null ? 0 : size;
    }

    public void setSize(Long size) {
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
}
