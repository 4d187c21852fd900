/*
 * Records disk files in the FileBrowse table with their source uri, local path, etag, size,
 * timestamps and state code, and reserves a unique local name before any content is written.
 * makeNewFile appends or increments a "(n)" suffix until no row, file or .tmp sibling claims the
 * name, then creates an empty .tmp file for it. getFile and getTmpFile both derive from localPath,
 * so localPath must be set, by makeNewFile or setLocalPath, before either is used.
 */
package com.quaviro.sled.model;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.quaviro.sled.io.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.UUID;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用于磁盘文件浏览
 *
 */
@Table(name = "FileBrowse")
public class FileBrowseModel extends Model {
    /**
     * 正常状态(如：下载中)
     */
    public final static int STATE_NORMAL = 0;
    /**
     * 错误状态
     */
    public final static int STATE_ERROR = 80;
    /**
     * 完成状态
     */
    public final static int STATE_FINISHED = 90;

    /**
     * Matches only a trailing parenthesised number on the name without its extension: report(2)
     * gives group 1 = 2, while re(2)port does not match.
     */
    protected final static Pattern COPY_FILE_NAME_PATTERN = Pattern.compile("\\((\\d+)\\)$");

    @Column(name = "uri")
    protected String uri;
    @Column(name = "name")
    protected String name;
    @Column(name = "size")
    protected long size;
    @Column(name = "localPath")
    protected String localPath;
    @Column(name = "etag")
    protected String etag;
    @Column(name = "createdDate")
    protected Date createdDate = new Date();
    @Column(name = "finishedDate")
    protected Date finishDate;
    @Column(defalut = "0", name = "state")
    protected int state;
    /** 服务端返回的文件预览类型(没返回预览类型，该属性就为null) */
    @Column(name = "previewType")
    protected String previewType;
    @Column(name = "previewStatus")
    protected String previewStatus;

    /**
     * 创建一个实际文件，重名的情况支持名字+(1)这种
     *
     * @throws IOException
     */
    public void makeNewFile(String targetDirectory) throws IOException {
        // The directory is created together with any missing parent directories.
        File dirFile = new File(targetDirectory);
        if (!dirFile.exists())
            dirFile.mkdirs();

        // Spaces are stripped before any path is built, so "my file.txt" becomes "myfile.txt".
        String fileLocalName = getLocalName(name);
        String dirPath = dirFile.getCanonicalPath();
        String namePath = new File(dirFile, fileLocalName).getCanonicalPath();
        // Both paths are canonicalised, and the candidate must lie inside the directory, so a name
        // such as ../x that resolves outside it is rejected with an IOException before any file is
        // created.
        if (!namePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator))
            throw new IOException("invalid file name: " + name);
        // The dot is added only when an extension exists, so a name without one is joined with no
        // trailing dot.
        String fileExtName = FileUtil.getFileExtentions(fileLocalName);
        if (!TextUtils.isEmpty(fileExtName))
            fileExtName = "." + fileExtName;
        String fileLocalNameWithoutExt = FileUtil.getNameWithoutExt(fileLocalName);
        // Loops until isExists finds no row, file or .tmp for the candidate. Example: if
        // report.pdf is taken the next try is report(1).pdf, then report(2).pdf, and a name
        // already ending in (3) moves to (4).
        while (isExists(targetDirectory + "/" + fileLocalNameWithoutExt + fileExtName)) {
            Matcher matcher = COPY_FILE_NAME_PATTERN.matcher(fileLocalNameWithoutExt);
            if (matcher.find()) {
                MatchResult matchResult = matcher.toMatchResult();
                String indexText = matchResult.group(1);
                int index = Integer.parseInt(indexText);
                fileLocalNameWithoutExt = fileLocalNameWithoutExt.substring(0, matchResult.start()) + "(" + (index + 1) + ")";
            } else {
                fileLocalNameWithoutExt += "(1)";
            }
        }
        // localPath is set to the chosen final path first so that getTmpFile() builds its .tmp
        // sibling from it.
        File tmpFile = getFile(targetDirectory + "/" + fileLocalNameWithoutExt + fileExtName);
        localPath = tmpFile.getAbsolutePath();
        tmpFile = getTmpFile();
        try {
            // createNewFile returns false when the .tmp already exists; that case and any IO
            // exception both go to the random-name branch.
            if (!tmpFile.createNewFile()) {
                throw new Exception("create tmp file fail!");
            }
        } catch (Exception e) {
            // 原名创建失败时改用随机文件名
            String tmpLocalPath = targetDirectory + "/" + UUID.randomUUID().toString() + fileExtName;
            tmpFile = getTmpFile(tmpLocalPath);
            tmpFile.createNewFile();
            localPath = tmpLocalPath;
        }
    }

    /**
     * A path counts as taken when a row stores its absolute path, or when the file or its .tmp
     * sibling exists on disk. A name that a row has reserved is therefore not reused even if no
     * file has been written yet.
     */
    public static boolean isExists(String file) {
        File localFile = getFile(file);
        File tmpFile = FileBrowseModel.getTmpFile(file);
        int c = new Select().from(FileBrowseModel.class).where("localPath=?", localFile.getAbsolutePath()).count();
        return c > 0 || localFile.exists() || tmpFile.exists();
    }

    public File getFile() {
        return getFile(localPath);
    }

    public static File getFile(String localPath) {
        return new File(localPath);
    }

    public File getTmpFile() {
        return getTmpFile(localPath);
    }

    public static File getTmpFile(String localPath) {
        return new File(localPath + ".tmp");
    }

    protected static String getLocalName(String name) {
        return name.replace(" ", "");
    }

    /**
     * Returns a single row even when several rows share the uri.
     */
    public static FileBrowseModel getByUri(String uri) {
        return new Select().from(FileBrowseModel.class).where("uri=?", uri).executeSingle();
    }

    /**
     * Combines uri and local path, so the same uri saved to two locations gives two different
     * keys.
     */
    public String getDownloadKey() {
        return getUri() + "_" + getLocalPath();
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public Date getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(Date finishDate) {
        this.finishDate = finishDate;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getPreviewType() {
        return previewType;
    }

    public void setPreviewType(String previewType) {
        this.previewType = previewType;
    }

    public String getPreviewStatus() {
        return previewStatus;
    }

    public void setPreviewStatus(String previewStatus) {
        this.previewStatus = previewStatus;
    }
}
