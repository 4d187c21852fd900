/*
 * Holds one email as a row of the EmailMessage table through ActiveAndroid, along with unannotated
 * in-memory data (the MIME message, attachment name arrays, sizes, streams and inline image maps)
 * that is not stored in that row. Attachment rows live in a separate table keyed by this message's
 * UID and account. setAttachments builds EmailAttachmentFileModel objects in memory,
 * saveAttachmentModels writes them, getAttachmentModels reloads them, and the delete helpers
 * remove them. The object also travels between components as a Parcelable that carries only the
 * column fields. Equality is keyed by UID, or by message-ID while both UIDs are still zero.
 */
package com.quaviro.sled.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.quaviro.sled.util.Util;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import javax.mail.internet.MimeMessage;

@Table(name = "EmailMessage")
public class EmailMessageModel extends Model implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    private MimeMessage message;
    private ArrayList<String[]> attachments;
    @Column(name="sentdata")
    private Date sentdata = null;
    /**
     * Cache of attachment rows for this message. setAttachments rebuilds it, and
     * getAttachmentModels fills it from the database only while it is empty.
     */
    private List<EmailAttachmentFileModel> attachmentModels = new ArrayList<>();
    private HashMap<String, String> imageMap = new HashMap<>();
    private ArrayList<EmailAttachmentFileModel> contentPicList = new ArrayList<>();

    /**
     * Sizes matched to attachments by index. setAttachments uses them only when both lists have
     * the same length, so set this before calling setAttachments.
     */
    private ArrayList<Integer> attachmentSize = new ArrayList<>();

    private ArrayList<ArrayList<InputStream>> attachmentsInputStreamsList = new ArrayList<>();
    /**
     * Zero means no UID yet. getUID replaces zero with a random value, while equals and hashCode
     * read this field directly and so see zero until some getter has run.
     */
    @Column(name = "UID")
    private long UID = 0;
    @Column(name = "messageID")
    private String messageID;        //邮件的message-ID
    @Column(name = "fromWho")
    private String fromWho;
    @Column(name = "toWho")
    private String toWho;
    @Column(name = "cc")
    private String cc;
    @Column(name = "bcc")
    private String bcc;
    @Column(name = "subject")
    private String subject;
    @Column(name = "content")
    private String content;
    @Column(name = "isReplysign")
    private boolean isReplysign;
    @Column(name = "isHtml")
    private boolean isHtml;
    @Column(name = "isNew")
    private boolean isNew;
    @Column(name = "isSearchResult")
    private boolean isSearchResult;
    @Column(name = "hasAttchment")
    private boolean hasAttchment;
    @Column(name = "isLoacalDraft")
    private boolean isLoacalDraft;
    @Column(name = "charset")
    private String charset;            //字符
    @Column(name = "emailAccount")
    private String emailAccount;    //对应邮箱地址
    @Column(name = "emailBox")
    private String emailBox;        //所在邮箱
    @Column(name = "receivedDate")
    private Date receivedDate;        //接收日期
    @Column(name = "msgNumber")
    private int msgNumber;        //邮箱内编号

    private ArrayList<DiskModel> diskModelAttachments;

    public EmailMessageModel() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change on one side must be
     * mirrored on the other. A null date was written as 0, so it comes back as a Date at the epoch
     * rather than null. The row id, attachments, MIME message and other unannotated fields are not
     * restored.
     */
    public EmailMessageModel(Parcel in){
        this.UID=in.readLong();
        this.messageID=in.readString();
        this.fromWho=in.readString();
        this.toWho = in.readString();
        this.cc = in.readString();
        this.bcc = in.readString();
        this.subject = in.readString();
        Long time = in.readLong();
        this.sentdata = new Date(time);
        this.content = in.readString();
        this.isReplysign = in.readByte() != 0;
        this.isHtml = in.readByte() != 0;
        this.isNew = in.readByte() != 0;
        this.isSearchResult = in.readByte() != 0;
        this.hasAttchment = in.readByte() != 0;
        this.isLoacalDraft = in.readByte() != 0;
        this.charset = in.readString();
        this.emailAccount = in.readString();
        this.emailBox = in.readString();
        Long receivedDateTime = in.readLong();
        this.receivedDate = new Date(receivedDateTime);
        this.msgNumber = in.readInt();
    }

    /**
     * 拷贝构造函数
     *
     * @param email
     */
    public EmailMessageModel(EmailMessageModel email) {
        // Copying the row id makes the copy refer to the same stored row. Attachment arrays,
        // stream lists and the MIME message are shared references, while attachmentModels,
        // imageMap, contentPicList and attachmentSize start empty and diskModelAttachments starts
        // null. Fields read through getters turn null into "", but emailAccount and emailBox are
        // read directly and keep null.
        this.mId = email.mId;
        this.messageID = email.getMessageID();            //邮件的message-ID
        this.fromWho = email.getFrom();
        this.toWho = email.getTo();
        this.cc = email.getCc();
        this.bcc = email.getBcc();
        this.subject = email.getSubject();
        this.sentdata = email.getSentdata();
        this.content = email.getContent();
        this.isReplysign = email.isReplysign();
        this.isHtml = email.isHtml();
        this.isNew = email.isNews();
        this.charset = email.getCharset();
        this.attachments = email.getAttachments();
        this.attachmentsInputStreamsList = email.getAttachmentsInputStreamsList();
        this.message = email.getMessage();
        this.emailAccount = email.emailAccount;            //对应邮箱地址
        this.UID = email.UID;                //邮箱信息邮箱UID
        this.emailBox = email.emailBox;            //所在邮箱名
        this.receivedDate = email.getReceivedDate();        //接收日期
        this.msgNumber = email.getMsgNumber();        //邮箱内编号
        this.isSearchResult = email.isSearchResult;
        this.hasAttchment = email.hasAttchment;
        this.isLoacalDraft = email.isLoacalDraft;
    }

    /**
     * All other fields keep their defaults, including UID 0, so the first getUID call assigns a
     * random UID.
     */
    public EmailMessageModel(String from, String title, String content, Date time) {
        super();
        this.setFrom(from);
        this.setSentdata(time);
        this.setSubject(title);
        this.setContent(content);
    }

    public void setEmailAccount(String emailAccount) {
        this.emailAccount = emailAccount;
    }

    public String getEmailAccount() {
        // This and the other string getters turn null into an empty string, so the account-scoped
        // attachment queries bind "" rather than null for an unset account.
        if (emailAccount == null)
            return "";
        else
            return emailAccount;
    }

    public void setEmailBox(String emailBox) {
        this.emailBox = emailBox;
    }

    public String getEmailBox() {
        if (emailBox == null)
            return "";
        else
            return emailBox;
    }

    public List<EmailAttachmentFileModel> getAttachmentModels() {
        // Only an empty list triggers the query. A message with no stored attachments therefore
        // queries again on every call, and a list built by setAttachments is returned without
        // reading the database. Calling this may assign a random UID through getUID.
        if (attachmentModels.size() == 0) {
            attachmentModels = new Select().from(EmailAttachmentFileModel.class)
                    .where("emailUID=? and emailAccount=?", getUID(), getEmailAccount()).execute();
        }
        return attachmentModels;
    }

    public ArrayList<EmailAttachmentFileModel> getContentPicList() {
        return contentPicList;
    }

    public HashMap<String, String> getImageMap() {
        return imageMap;
    }

    public void setImageMap(HashMap<String, String> imageMap) {
        this.imageMap = imageMap;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public long getUID() {
        // A zero UID is replaced by a random number from 0 to 99999 and kept, so later calls
        // return the same value. A draw of 0 leaves it at zero, and the next call draws again.
        if (UID == 0)
            UID = new Random().nextInt(100000);
        return UID;
    }

    public void setUID(long uID) {
        UID = uID;
    }

    public int getMsgNumber() {
        return msgNumber;
    }

    public void setMsgNumber(int msgNumber) {
        this.msgNumber = msgNumber;
    }

    public void setAttachmentSize(ArrayList<Integer> attachmentSize) {
        this.attachmentSize = attachmentSize;
    }

    public ArrayList<Integer> getAttachmentSize() {
        return attachmentSize;
    }

    public ArrayList<DiskModel> getDiskModelAttachments() {
        return diskModelAttachments;
    }

    public void setDiskModelAttachments(ArrayList<DiskModel> diskModelAttachments) {
        this.diskModelAttachments = diskModelAttachments;
    }

    public void setMessage(MimeMessage message) {
        this.message = message;
    }

    public MimeMessage getMessage() {
        return message;
    }

    public ArrayList<ArrayList<InputStream>> getAttachmentsInputStreamsList() {
        return this.attachmentsInputStreamsList;
    }

    public String getFrom() {
        if (fromWho == null)
            return "";
        else
            return fromWho;
    }

    public void setFrom(String fromWho) {
        this.fromWho = fromWho;
    }

    public String getTo() {
        if (toWho == null)
            return "";
        else
            return toWho;
    }

    public void setTo(String toWho) {
        this.toWho = toWho;
    }

    public String getCc() {
        if (cc == null)
            return "";
        else
            return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public String getBcc() {
        if (bcc == null)
            return "";
        else
            return bcc;
    }

    public void setBcc(String bcc) {
        this.bcc = bcc;
    }

    public String getSubject() {
        if (this.subject == null)
            return "";
        else
            return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Date getSentdata() {
        return sentdata;
    }

    public void setSentdata(Date sentdata) {
        this.sentdata = sentdata;
    }

    public void setReceivedDate(Date date) {
        this.receivedDate = date;
    }

    public Date getReceivedDate() {
        return receivedDate;
    }

    public String getContent() {
        if (content == null)
            return "";
        else
            return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isReplysign() {
        return isReplysign;
    }

    public void setReplysign(boolean isReplysign) {
        this.isReplysign = isReplysign;
    }

    public boolean isHtml() {
        return isHtml;
    }

    public void setHtml(boolean isHTML) {
        this.isHtml = isHTML;
    }

    public boolean isNews() {
        return isNew;
    }

    public void setNews(boolean isnews) {
        this.isNew = isnews;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public ArrayList<String[]> getAttachments() {
        // A null list yields a new empty list on each call, so items added to the returned list
        // are not kept.
        if (attachments == null)
            return new ArrayList<>();

        return attachments;
    }

    public Boolean getIsSearchResult() {
        return isSearchResult;
    }

    public void setIsSearchResult(boolean isSearchResult) {
        this.isSearchResult = isSearchResult;
    }

    public Boolean getHasAttchment() {
        return hasAttchment;
    }

    public void setHasAttchment(boolean hasAttchment) {
        this.hasAttchment = hasAttchment;
    }

    public Boolean getIsLoacalDraft() {
        return isLoacalDraft;
    }

    public void setIsLoacalDraft(boolean isLoacalDraft) {
        this.isLoacalDraft = isLoacalDraft;
    }

    public void setAttachments1(ArrayList<String> attachments) {
        // Null or empty input returns early and leaves any existing attachments in place.
        // Otherwise each path becomes a one-element array, the form setAttachments reads.
        if (attachments == null || attachments.isEmpty())
            return;

        ArrayList<String[]> arr = new ArrayList<String[]>();
        for (String str : attachments) {
            arr.add(new String[]{str});
        }

        setAttachments(arr);
    }

    public void setAttachments(ArrayList<String[]> attachments) {
        this.attachments = attachments;
        // Null is stored and the method returns before the cache is cleared, so previously built
        // attachment models remain.
        if (this.attachments == null)
            return;
        // The cache is rebuilt from scratch. Only element 0 of each array is read, and it is used
        // as the file name.
        this.attachmentModels.clear();
        for (int n = 0; n < this.attachments.size(); n++) {
            EmailAttachmentFileModel m = new EmailAttachmentFileModel();
            m.setEmailUID(getUID());
            String fileName = attachments.get(n)[0];
            // Local files keep their path; others get a unique save name
            if(fileName.startsWith("/storage/") || fileName.startsWith
                    ("/system/")){
                // Example: /storage/emulated/0/a.jpg is saved under that full path, shown as
                // a.jpg, and sized from the file; java.io.File reports 0 for a file that does not
                // exist.
                m.setSaveFileName(fileName);
                m.setShowFileName(fileName.substring(fileName.lastIndexOf("/")+1));
                File f = new File(fileName);
                m.setFileSize((int) f.length());
            }
            else {
                // Example: report.pdf becomes report__<random UUID>.pdf. The cut is at the last
                // dot, so a.tar.gz becomes a.tar__<UUID>.gz. A name with no dot becomes __<UUID>
                // alone.
                if (fileName != null && fileName.length() > 0 && fileName.contains("."))
                    m.setSaveFileName(fileName.substring(0, fileName.lastIndexOf(".")) +
                            "__" + UUID.randomUUID().toString() +
                            fileName.substring(fileName.lastIndexOf("."), fileName.length()));
                else
                    m.setSaveFileName("__" + UUID.randomUUID().toString());

                // Example: with three names and sizes [10, 20, 30], entry 1 gets 20. Any length
                // mismatch leaves every size unset.
                if (attachmentSize != null) {
                    if (attachmentSize.size() == attachments.size()) {
                        m.setFileSize(attachmentSize.get(n));
                    }
                }
                m.setShowFileName(fileName);
            }
            // Account and sender tag each row; the sender also takes part in the duplicate lookup
            // in saveAttachmentModels.
            m.setEmailAccount(emailAccount);
            m.setFromWhoAccount(getFrom());
            attachmentModels.add(m);
        }
    }

    /**
     * Deletes stored attachment rows for this UID and account, then saves each model that has no
     * matching row.
     */
    public void saveAttachmentModels() {
        if (this.attachmentModels == null)
            return;
        // Deleting first removes rows from an earlier save whose files no longer appear in the
        // list.
        new Delete().from(EmailAttachmentFileModel.class)
                .where("emailUID=? and emailAccount=?", getUID(), getEmailAccount()).execute();
        for (int n = 0; n < this.attachmentModels.size(); n++) {
            EmailAttachmentFileModel m = attachmentModels.get(n);
            List<EmailAttachmentFileModel> list = EmailAttachmentFileModel.getEmailAttachmentFileModel
                    (m.getEmailUID(), m.getEmailAccount(), m.getSaveFileName(), getFrom());
            // A model is saved only when the lookup by UID, account, save name and sender returns
            // null or an empty list.
            if(list == null || list.size() == 0)
                m.save();
        }
    }

    public void delete(boolean isDelAttachment) {
        // When asked, removes the attachment rows keyed by this message's UID and account before
        // the inherited delete removes the message row.
        if (isDelAttachment)
            new Delete().from(EmailAttachmentFileModel.class)
                    .where("emailUID=? and emailAccount=?", getUID(), getEmailAccount()).execute();
        super.delete();
    }

    public static int getSize(String eamilAccount, String eamilBox) {
        // Counts stored messages for one account and mailbox name.
        return new Select().from(EmailMessageModel.class).where("emailAccount=? AND emailBox=?",
                eamilAccount, eamilBox).count();
    }

    public static void deleteUnReadEmailByUID(long uid, String emailAccount) {
        // Removes the message with this UID only when it is filed under the fixed mailbox name in
        // the query, leaving rows with the same UID in other boxes of the account.
        new Delete().from(EmailMessageModel.class).where("UID=? AND emailBox='未读邮件' AND " +
                        "emailAccount=?",
                uid, emailAccount).execute();
    }

    public static void deleteAll(String emailAccount) {
        // Clears the account's attachment rows before its message rows; both deletes match on the
        // account alone.
        new Delete().from(EmailAttachmentFileModel.class).where("emailAccount=?",
                emailAccount).execute();
        new Delete().from(EmailMessageModel.class).where("emailAccount=?",
                emailAccount).execute();
    }


    public static void deleteEmailByUID(long uid, String emailAccount) {
        // Unlike deleteUnReadEmailByUID, this matches every box of the account, and it leaves
        // attachment rows in place.
        new Delete().from(EmailMessageModel.class).where
                        ("UID=? AND emailAccount=?", uid,
                                emailAccount).execute();
    }


    /**
     * Required by the Parcelable contract; rebuilds each message through the Parcel constructor.
     */
    public static final Creator<EmailMessageModel> CREATOR = new Creator<EmailMessageModel>() {
        @Override
        public EmailMessageModel[] newArray(int size) {
            return new EmailMessageModel[size];
        }

        @Override
        public EmailMessageModel createFromParcel(Parcel in) {
            return new EmailMessageModel(in);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order defines the layout the Parcel constructor reads. Booleans travel as single
        // bytes of 0 or 1, and null dates are written as 0.
        dest.writeLong(this.UID);
        dest.writeString(this.messageID);
        dest.writeString(this.fromWho);
        dest.writeString(this.toWho);
        dest.writeString(this.cc);
        dest.writeString(this.bcc);
        dest.writeString(this.subject);
        dest.writeLong(this.sentdata == null ? 0 : this.sentdata.getTime());
        dest.writeString(this.content);
        dest.writeByte((byte) (this.isReplysign ? 1 : 0));
        dest.writeByte((byte) (this.isHtml ? 1 : 0));
        dest.writeByte((byte) (this.isNew ? 1 : 0));
        dest.writeByte((byte) (this.isSearchResult ? 1 : 0));
        dest.writeByte((byte) (this.hasAttchment ? 1 : 0));
        dest.writeByte((byte) (this.isLoacalDraft ? 1 : 0));
        dest.writeString(this.charset);
        dest.writeString(this.emailAccount);
        dest.writeString(this.emailBox);
        dest.writeLong(this.receivedDate == null ? 0 : this.receivedDate.getTime());
        dest.writeInt(this.msgNumber);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EmailMessageModel that = (EmailMessageModel) o;
        // Example: two messages with UID 0 and message-ID A are equal. If either message-ID is
        // null, the check falls through, and two UID-0 messages compare equal on the UID.
        // Otherwise only the UID decides.
        if(UID == 0 && that.UID == 0){    //本地邮件未存储到数据库
            if(this.messageID != null && that.messageID != null)
                return this.messageID.equals(that.messageID);
        }
        return UID == that.UID;
    }

    @Override
    public int hashCode() {
        // A zero UID with a non-empty message-ID hashes the message-ID; any other case hashes the
        // UID. The field is read directly, so hashing never assigns a UID.
        if(UID == 0 && !TextUtils.isEmpty(messageID))
            return Util.hash(messageID);
        else
            return Util.hash(UID);
    }
}
