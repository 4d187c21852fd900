/*
 * Describes a file that the app shows or transfers. It is built from a local File or a
 * DiskFileModel, or filled in through setters, and locatedType records where it came from. getFile
 * maps the model to a local path: local files use filePath directly, while FILE_STORAGE items get
 * a name inside SAVE_DIRECTORY derived from diskId and checked to stay within that directory.
 * download fetches FILE_STORAGE content through FileStorageClient into that path. Setting a
 * filename or extension also updates extension and fileType, and getDuration measures a media
 * length once and caches it.
 */
package com.quaviro.sled.model;

import android.text.TextUtils;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.http.RequestContext;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.utils.MediaDurationMeasurer;
import com.quaviro.sled.util.PathUtil;
import com.quaviro.sled.util.ProgressListener;
import com.quaviro.sled.util.StringUtil;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

public class FileModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Public and not final; getFile and resolveInSaveDirectory read its current value on every
     * call.
     */
    public static String SAVE_DIRECTORY = AppGlobal.sdcardDir + "FILES/";
    /**
     * The locatedType values are powers of two, but getFile handles only LOCALFILE and
     * FILE_STORAGE, and download acts only on FILE_STORAGE.
     */
    public final static int LOCALFILE = 1;
    public final static int DiskFILE = 2;
    public final static int FILE_STORAGE = 4;
    public final static int FILE_INTERNET = 8;//http文件的缓存

    public final static int FILE_TYPE_IMAGE = 1;
    public final static int FILE_TYPE_VIDEO = 2;

    protected long fileId;
    protected String diskId;
    protected String filename;
    protected String extension;
    protected String filePath;
    protected String thumbPath;
    protected long fileSize;
    protected boolean is_dir;
    protected int childCount;
    protected long modifiedDate;
    //选择的索引号-1:表示未选择
    protected int selectedIndex;
    //文件是那里分来的：如 LOCALFILE ：单纯的本地文件，或者 DiskFILE ：网盘的文件
    protected int locatedType;
    //文件类型，图片/视频/文件
    protected int fileType = FILE_TYPE_IMAGE;
    //文件是否是 原收发件人的，主要用于会话和消息流
    protected boolean isOrigin = false;
    /**
     * -1 means no source has been set.
     */
    protected int sourceType = -1;
    protected String sourceId;
    protected String sourceName;
    //文件所属的来源的显示名称
    protected String sourceDisplayName;
    /**
     * -1 means not measured yet; getDuration fills it in on first use.
     */
    protected int duration = -1;

    protected String inlineMsgId;

    /**
     * Returns null for a null model; an empty modified-date string leaves modifiedDate at 0.
     */
    public static FileModel loadFromDiskFile(DiskFileModel model) {
        if (model != null) {
            FileModel file = new FileModel();
            file.setFilename(model.getName());
            file.setExtension(model.getExtension());
            // 路径为空时使用文件哈希
            file.setFilePath(model.getPath());
            if (TextUtils.isEmpty(model.getPath()))
                file.setFilePath(model.getHash());
            file.setFileSize(model.getSize());
            file.setLocatedType(DiskFILE);
            file.setDir(model.isIs_dir());
            // A date string that is not numeric throws NumberFormatException out of this method.
            if (!TextUtils.isEmpty(model.getModifiedDateString()))
                file.setModified(Long.parseLong(model.getModifiedDateString()));
            file.setSelectedIndex(-1);
            return file;
        }
        return null;
    }

    /**
     * Returns null when the file does not exist.
     */
    public static FileModel loadFromFile(File source) {
        FileModel file = null;
        if (source.exists()) {
            file = new FileModel();
            file.setFilename(source.getName());
            file.setExtension(FileUtil.getFileExtentions(file.filename));
            file.setFilePath(source.getAbsolutePath());
            file.setFileSize(source.length());
            file.setLocatedType(LOCALFILE);
            file.setDir(source.isDirectory());
            file.setModified(source.lastModified());
            file.setSelectedIndex(-1);
        }
        return file;
    }

    /**
     * Chooses the loader by runtime type; any other object, including null, gives null.
     */
    public static FileModel loadFile(Object source) {
        if (source instanceof File) {
            return loadFromFile((File) source);
        } else if (source instanceof DiskFileModel) {
            return loadFromDiskFile((DiskFileModel) source);
        }
        return null;
    }

    /**
     * Only FILE_STORAGE items are fetched, so for any other locatedType the call returns without
     * doing anything.
     */
    public void download(ProgressListener listener) throws Exception {
        File target = getFile();
        switch (locatedType) {
            case FILE_STORAGE:
                FileStorageClient.getInstance().getFile(diskId, target.getAbsolutePath(), listener);
                break;
        }

    }

    public File getFile() {
        // Makes sure SAVE_DIRECTORY exists before a path is built inside it; mkdir creates only
        // the last directory level.
        File file = new File(SAVE_DIRECTORY);
        if (!file.exists())
            file.mkdir();
        switch (locatedType) {
            case LOCALFILE:
                // Local files are returned as they are, with no directory check.
                return new File(filePath);
            case FILE_STORAGE:
                String fileName = SAVE_DIRECTORY;
                //http网络图片
                if (HttpRequest.isStartWithHTTP(diskId)) {
                    String fileIdTag = null;
                    //从url中获取文件名，用于文件的唯一性TAG
                    HashMap<String, String> params = (HashMap<String, String>) RequestContext.getUrlParams(diskId);
                    if (null != params)
                        fileIdTag = params.get("fileId");
                    if (StringUtil.isNullOrWhiteSpace(fileIdTag))
                        PathUtil.convertFilenameFromUrl(diskId);
                    // Without a fileId, the last segment of the url is used. If that segment
                    // already ends with the url's own extension, the path is returned at once
                    // without appending the model's extension.
                    if (StringUtil.isNullOrWhiteSpace(fileIdTag)) {
                        String url_file_name = FileUtil.fileName(diskId);
                        fileIdTag = url_file_name;
                        String extential = FileUtil.getFileExtentions(diskId);
                        if (!TextUtils.isEmpty(url_file_name) && !TextUtils.isEmpty(extential) && !url_file_name.equals(extential) && url_file_name.endsWith(extential)) {
                            return resolveInSaveDirectory(fileName + url_file_name);
                        }
                    }
                    fileName += fileIdTag;
                } else {
                    // Other ids are treated as image-loader uris: a recognised scheme prefix is
                    // cropped off, an unknown scheme keeps the whole id, and @ , $ characters are
                    // removed before the result is appended.
                    ImageDownloader.Scheme fullScheme = ImageDownloader.Scheme.ofUri(diskId);
                    String namePart;
                    if (fullScheme == ImageDownloader.Scheme.UNKNOWN) {
                        namePart = diskId;
                    } else {
                        namePart = fullScheme.crop(diskId);
                    }
                    namePart = namePart.replaceAll("\\@|\\,|\\$", "");
                    fileName += namePart;
                }
                // The model's extension is appended after the name part, so a non-http id a.png
                // with extension png gives a.png.png.
                if (!TextUtils.isEmpty(extension)) {
                    fileName += "." + extension;
                }

                return resolveInSaveDirectory(fileName);
        }

        return null;
    }

    /**
     * Returns the file only when its canonical path equals SAVE_DIRECTORY or lies under it; a path
     * that escapes through .. and a canonicalisation error both give null.
     */
    private static File resolveInSaveDirectory(String path) {
        File file = new File(path);
        try {
            String base = new File(SAVE_DIRECTORY).getCanonicalPath();
            String target = file.getCanonicalPath();
            if (target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator))
                return file;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Measures only while duration is -1, using the filePath field rather than getFilePath. The
     * result is divided by 1000 and truncated, so 2500 gives 2. If measuring throws, the value
     * stays -1 and the next call tries again.
     */
    public int getDuration() {
        if (duration == -1) {
            try {
                duration = (int) (MediaDurationMeasurer.getDuration(filePath) / 1000.0);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return duration;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public String getDiskId() {
        return diskId;
    }

    public void setDiskId(String diskId) {
        this.diskId = diskId;
    }

    public String getFilename() {
        return filename;
    }

    /**
     * An empty derived extension leaves the previous one in place, so renaming to a name without
     * an extension keeps the old extension.
     */
    public void setFilename(String filename) {
        this.filename = filename;
        String extension = FileUtil.getFileExtentions(filename);
        if (!TextUtils.isEmpty(extension))
            setExtension(extension);
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
        // Only the exact lowercase string mp4 switches fileType to video. Any other value leaves
        // fileType unchanged, and it is never switched back to image.
        if ("mp4".equals(extension)) {
            fileType = FILE_TYPE_VIDEO;
        }
    }

    /**
     * Falls back to diskId when filePath is null or empty.
     */
    public String getFilePath() {
        if (TextUtils.isEmpty(filePath))
            return diskId;
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isDir() {
        return is_dir;
    }

    public void setDir(boolean is_dir) {
        this.is_dir = is_dir;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public long getModified() {
        return modifiedDate;
    }

    public void setModified(long modified) {
        this.modifiedDate = modified;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Selection is tracked by index, and -1, which both loaders set, means unselected.
     */
    public boolean isSelected() {
        return selectedIndex != -1;
    }

    public int getLocatedType() {
        return locatedType;
    }

    public void setLocatedType(int locatedType) {
        this.locatedType = locatedType;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public boolean isOrigin() {
        return isOrigin;
    }

    public void setOrigin(boolean isOrigin) {
        this.isOrigin = isOrigin;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getSourceDisplayName() {
        return sourceDisplayName;
    }

    public void setSourceDisplayName(String sourceDisplayName) {
        this.sourceDisplayName = sourceDisplayName;
    }

    public String getInlineMsgId() {
        return inlineMsgId;
    }

    public void setInlineMsgId(String inlineMsgId) {
        this.inlineMsgId = inlineMsgId;
    }
}
