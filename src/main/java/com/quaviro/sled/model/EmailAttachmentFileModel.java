/*
 * Records attachments saved from mails, one row per file. Each row is keyed by mail UID, account,
 * shown file name and sender account, and holds the save path, the saved file name and the size.
 * Static helpers look up, list or delete rows. getEmailModel loads the owning EmailMessageModel by
 * UID on demand and keeps it in a field that is not a column.
 */
package com.quaviro.sled.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.List;

@Table(name = "EmailAttachmentFile")
public class EmailAttachmentFileModel extends Model implements Serializable {
    /**
     * 邮件UID
     */
    @Column(name = "emailUID")
    private long emailUID;


    @Column(name = "showFileName")
    private String showFileName;

    @Column(name = "savePath")
    private String savePath;

    @Column(name = "saveFileName")
    private String saveFileName;

    @Column(name = "fileSize")
    private int fileSize;

    @Column(name = "fromWhoAccount")
    public String fromWhoAccount;

    @Column(name = "emailAccount")
    private String emailAccount;

    private EmailMessageModel emailMessageModel = null;

    /**
     * Returns null instead of an empty list when filename is null. A null account or sender is
     * replaced by an empty string, because a null bound into =? matches no row.
     */
    public static List<EmailAttachmentFileModel> getEmailAttachmentFileModel(long uid, String emailAccount, String filename, String fromWhoAccount) {
        if(filename == null)
            return null;

        if(emailAccount == null)
            emailAccount = "";
        if(fromWhoAccount == null)
            fromWhoAccount = "";
        return new Select()
                .from(EmailAttachmentFileModel.class)
                .where("emailUID=? and emailAccount=? and showFileName=? and fromWhoAccount=?",
                        uid, emailAccount, filename, fromWhoAccount)
                .execute();
    }

    /**
     * Returns every attachment row in the table, ordered by emailUID ascending.
     */
    public static List<EmailAttachmentFileModel> getAllEmailAttachmentFileModel( String emailAccount) {
        return  new Select()
                .from(EmailAttachmentFileModel.class)
                .orderBy("emailUID")
                .execute();
    }

    /**
     * The first call queries by UID and caches the result. If no message matches, the cache stays
     * null and the query runs again on the next call.
     */
    public EmailMessageModel getEmailModel() {
        if (emailMessageModel == null) {
            emailMessageModel = new Select()
                .from(EmailMessageModel.class)
                .where("UID=?", emailUID)
                .executeSingle();
        }
        return emailMessageModel;
    }

    /**
     * 通过uid删除所有附件
     */
    public static void deleteByUid(long uid){
        // A UID of 0 deletes nothing, so rows stored with emailUID 0 are never removed here.
        if(uid == 0L)
            return;
        new Delete().from(EmailAttachmentFileModel.class)
            .where("emailUID=?", uid).execute();
    }

    public long getEmailUID() {
        return emailUID;
    }

    public void setEmailUID(long emailUID) {
        this.emailUID = emailUID;
    }

    public String getShowFileName() {
        return showFileName;
    }

    public void setShowFileName(String showFileName) {
        this.showFileName = showFileName;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getSaveFileName() {
        return saveFileName;
    }

    public void setSaveFileName(String saveFileName) {
        this.saveFileName = saveFileName;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getEmailAccount() {
        return emailAccount;
    }

    public void setEmailAccount(String emailAccount) {
        this.emailAccount = emailAccount;
    }

    public String getFromWhoAccount() {
        return fromWhoAccount;
    }

    public void setFromWhoAccount(String fromWhoAccount) {
        this.fromWhoAccount = fromWhoAccount;
    }

    /**
     * Returns only the cache, without querying; null until getEmailModel or the setter fills it.
     */
    public EmailMessageModel getEmailMessageModel() {
        return emailMessageModel;
    }

    public void setEmailMessageModel(EmailMessageModel emailMessageModel) {
        this.emailMessageModel = emailMessageModel;
    }
}
