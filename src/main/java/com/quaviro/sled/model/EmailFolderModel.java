/*
 * Persists an account's mail folder with its name, sort position and check flag.
 * getServerIMAPFolder maps that entry to a live folder on the IMAP store held by LoginEnvironment
 * and opens it.
 */
package com.quaviro.sled.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.quaviro.sled.email.environment.LoginEnvironment;
import com.quaviro.utils.LogPrint;
import com.sun.mail.imap.IMAPFolder;

import javax.mail.Folder;
import javax.mail.MessagingException;

@Table(name = "EmailFolder")
public class EmailFolderModel extends Model {

    /**
     * 邮件文件夹名称
     */
    @Column(name = "folderName")
    public String folderName;
    /**
     * 文件夹排序序号
     */
    @Column(name = "sortIndex")
    public int sortIndex;
    /**
     * 是否是打勾类型
     */
    @Column(name = "isCheck")
    public boolean isCheck;
    /**
     * 所属帐号
     */
    @Column(name = "emailAccount")
    public String emailAccount;

    /**
     * Returns null when there is no store or the lookup throws, and reconnects the store first if
     * needed. Two fixed local names are rewritten to INBOX in this object's folderName, in memory
     * only. A closed folder is opened read-write; if that fails the error is only printed, so the
     * folder may be returned closed.
     */
    public IMAPFolder getServerIMAPFolder(){
        if (LoginEnvironment.getInstance().store == null)
            return null;

        IMAPFolder folder = null;
        try {
            if(folderName.equals("\u672a\u8bfb\u90ae\u4ef6") || folderName.equals("\u6536\u4ef6\u7bb1")){
                folderName = "INBOX";
            }
            if (!LoginEnvironment.getInstance().store.isConnected())
                LoginEnvironment.getInstance().store.connect();
            // The cast assumes an IMAP store; a ClassCastException is caught below and leaves
            // folder null.
            folder = (IMAPFolder) LoginEnvironment.getInstance().store.getFolder(folderName);
        } catch (Exception e) {
            LogPrint.debug("\u83b7\u53d6\u6587\u4ef6\u5939\u5931\u8d25:" + folderName, e.getMessage());
        }

        //open folder
        if (folder != null && !folder.isOpen()) {
            try {
                folder.open(Folder.READ_WRITE);
            } catch (MessagingException e) {
                e.printStackTrace();
            }
        }

        return folder;
    }

}
