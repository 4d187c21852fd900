/*
 * Persists one download entry in the DownloadDisk table through ActiveAndroid, adding the local
 * path, etag, dates, state and error message to DiskModel. makeNewFile chooses a free local file
 * name in the target folder, stores it in localPath and creates a ".tmp" placeholder beside it.
 * checkState moves a NORMAL row to FINISHED once the final file exists on disk. Static helpers
 * find, test and delete rows by id or path.
 */
package com.quaviro.sled.model;

import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.util.PathUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Table(name = "DownloadDisk")
public class DownloadDiskModel extends DiskModel {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_ERROR = 80;
    public static final int STATE_FINISHED = 90;

    @Column(name = "localPath")
    protected String localPath;//本地路径
    @Column(name = "etag")
    protected String etag;//服务器获取
    @Column(name = "createdDate")
    protected Date createdDate = new Date();//添加到下载队列的时间
    @Column(name = "finishedDate")
    protected Date finishDate;//下载完成时间
    @Column(defalut = STATE_NORMAL+"",name = "state")
    protected int state;//0:未下载或正在下载。80：下载错误。90：下载完成
    @Column(name = "shareLink")
    protected String shareLink;
    @Column(name = "downloadErrorMsg")
    protected String downloadErrorMsg;//下载错误消息，如果state为80

    /**
     * Matches a "(n)" suffix at the end of a name that has no extension. For "report(2)" it
     * captures 2 and starts at the "(".
     */
    protected final static Pattern COPY_FILE_NAME_PATTERN = Pattern.compile("\\((\\d+)\\)$");

    /**
     * Requires name to be non-null, because getLocalName calls replace on it. The method also
     * creates the folder if it is missing.
     */
    public void makeNewFile(String diskDirPath) throws IOException {

        File diskDir = new File(diskDirPath);
        if (!diskDir.exists())
            diskDir.mkdirs();
        String localName = getLocalName(name);
        localName = PathUtil.limitFileName(localName);
        String ext = FileUtil.getFileExtentions(localName);
        // The dot is added only when an extension exists, so a name without an extension does not
        // end in ".".
        if(!TextUtils.isEmpty(ext))
            ext = "." + ext;
        String makeName = FileUtil.getNameWithoutExt(localName);
        // For example, if "a.txt" is taken the next try is "a(1).txt", then "a(2).txt", and so on.
        // A name that already ends in "(1)" has that number raised instead of getting a second
        // suffix.
        while (isExists(diskDirPath + "/" + makeName + ext)) {
            //重命名
            Matcher matcher = COPY_FILE_NAME_PATTERN.matcher(makeName);
            if (matcher.find()) {
                MatchResult result = matcher.toMatchResult();
                int d = Integer.parseInt(result.group(1));
                makeName = makeName.substring(0, result.start()) + "(" + (d + 1) + ")";
            } else
                makeName += "(1)";
        }
        // localPath must be set before the no-argument getTmpFile, because that method reads
        // localPath.
        File file = getFile(diskDirPath + "/" + makeName + ext);
        localPath = file.getAbsolutePath();
        File tmpFile = getTmpFile();
        // If the placeholder is not created, either because createNewFile returns false or because
        // it throws, the file is named after id plus the extension in the same folder. In that
        // case, an IOException from the second createNewFile goes to the caller.
        try{
            if(!tmpFile.createNewFile())
                throw new Exception("create tmp file fail!");
        }catch (Exception e){
            String tmpLocalPath = diskDirPath + "/" + id + ext;
            File f = getTmpFile(tmpLocalPath);
            f.createNewFile();
            localPath = tmpLocalPath;
        }
    }

    /**
     * A path counts as taken if any row already stores it as localPath, or if the file or its
     * ".tmp" placeholder exists on disk.
     */
    public static boolean isExists(String filePath){
        File file = getFile(filePath);
        File tmpFile = getTmpFile(filePath);
        // The absolute path is compared because makeNewFile stores localPath as an absolute path.
        int c = new Select().from(DownloadDiskModel.class).where("localPath=?", file.getAbsolutePath()).count();
        return c > 0 || file.exists() || tmpFile.exists();
    }

    public File getFile() {
        return getFile(localPath);
    }

    public static File getFile(String filePath) {
        return new File(filePath);
    }

    public File getTmpFile() {
        return getTmpFile(localPath);
    }

    public static File getTmpFile(String filePath) {
        return new File(filePath + ".tmp");
    }

    /**
     * Only space characters are removed; other whitespace is kept.
     */
    protected static String getLocalName(String name) {
        return name.replace(" ", "");
    }

    public static DownloadDiskModel getById(String id){
        return new Select().from(DownloadDiskModel.class).where("id=?", id).executeSingle();
    }

    /**
     * Joins id and path with "_", for example "42_/sdcard/a.txt".
     */
    public String getDownloadKey(){
        return getId()+"_"+getLocalPath();
    }

    /**
     * Only a NORMAL row is checked. The row is saved only when the final file is present, so a row
     * that is still downloading, with just its ".tmp" file, stays unchanged.
     */
    public void checkState(){
        if(this.state == STATE_NORMAL){
            File f = getFile();
            if(f.exists()){
                setState(STATE_FINISHED);
                save();
            }
        }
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

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public String getDownloadErrorMsg() {
        return downloadErrorMsg;
    }

    public void setDownloadErrorMsg(String downloadErrorMsg) {
        this.downloadErrorMsg = downloadErrorMsg;
    }

    /**
     * Deletes every DownloadDisk row with this id.
     */
    public static void deleteById(String id){
        new Delete().from(DownloadDiskModel.class).where("id=?", id).execute();
    }
}
