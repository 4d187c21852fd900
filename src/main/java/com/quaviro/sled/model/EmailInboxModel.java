/*
 * Holds received mails in EmailInbox, keyed by an emailId string, with subject, content, sent and
 * received times, description and seen and deleted flags. Recipients live in the EmailTo, EmailCc
 * and EmailBcc tables, linked by the same emailId. Deletion is soft: rows stay and get isDelete=1.
 * The table's ContentProvider URI observers are then notified and a local "delete.email.ACTION"
 * broadcast is sent.
 */
package com.quaviro.sled.model;

import android.content.ContentResolver;
import android.content.Intent;

import com.activeandroid.Cache;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.content.ContentProvider;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.quaviro.sled.BaseApplication;

import java.util.List;

@Table(name = "EmailInbox")
public class EmailInboxModel extends EMailAddressModel {

	private static final long serialVersionUID = -7432844042173346137L;

	@Column(name = "emailId")
	protected String emailId;
	
	@Column(name = "subject")
	protected String subject;
	
	@Column(name = "content")
	protected String content;

	@Column(name = "sentDate", defalut = "0")
	protected long sentDate;
	
	@Column(name = "receiveDate",defalut = "0")
	protected long receiveDate;
	
	@Column(name = "description")
	protected String description;
	
	@Column(name = "isSeen")
	protected boolean isSeen;
	
	@Column(name = "isDelete")
	protected boolean isDelete;

	/**
	 * Has no isDelete filter, so soft-deleted mails still count as existing.
	 */
	public static boolean exists(String emailId){
		return new Select()
				.from(EmailInboxModel.class)
				.where("emailId=?", emailId)
				.count() > 0;
	}
	
	/**
	 * Returns one matching row or null; soft-deleted rows can be returned.
	 */
	public static EmailInboxModel getByEmailId(String emailId){
		return new Select()
				.from(EmailInboxModel.class)
				.where("emailId=?", emailId)
				.executeSingle();
	}
	
	/**
	 * Recipients are found only through the shared emailId, so rows of a different mail with the
	 * same id would be included too.
	 */
	public List<EmailToModel> getTos(){
		return new Select()
		.from(EmailToModel.class)
		.where("emailId=?", emailId)
		.execute();
	}
	
	public List<EmailCcModel> getCcs(){
		return new Select()
		.from(EmailCcModel.class)
		.where("emailId=?", emailId)
		.execute();
	}
	
	public List<EmailBccModel> getBccs(){
		return new Select()
		.from(EmailBccModel.class)
		.where("emailId=?", emailId)
		.execute();
	}
	
	/**
	 * Marks the row deleted without removing it. Notifying the table URI makes cursor-backed lists
	 * reload. The broadcast carries the id under the extra key "emialId", which receivers must
	 * read exactly as spelled.
	 */
	public static void delete(String emailId){
		new Update(EmailInboxModel.class)
		.set("isDelete=1")
		.where("emailId=?", emailId)
		.execute();
		ContentResolver resolver = Cache.getContext().getContentResolver();
		resolver.notifyChange(ContentProvider.createUri(EmailInboxModel.class, null), null);
		Intent intent = new Intent("delete.email.ACTION");
		intent.putExtra("emialId", emailId);
		BaseApplication.Instance.sendLocalBroadcast(intent);
	}
	
	/**
	 * Soft-deletes every inbox row. It then sends the same notification and broadcast as delete,
	 * with the value "all" in place of a single id.
	 */
	public static void clear(){
		new Update(EmailInboxModel.class)
		.set("isDelete=1")
		.execute();
		ContentResolver resolver = Cache.getContext().getContentResolver();
		resolver.notifyChange(ContentProvider.createUri(EmailInboxModel.class, null), null);
		Intent intent = new Intent("delete.email.ACTION");
		intent.putExtra("emialId", "all");
		BaseApplication.Instance.sendLocalBroadcast(intent);
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getSentDate() {
		return sentDate;
	}

	public void setSentDate(long sentDate) {
		this.sentDate = sentDate;
	}

	public long getReceiveDate() {
		return receiveDate;
	}

	public void setReceiveDate(long receiveDate) {
		this.receiveDate = receiveDate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isSeen() {
		return isSeen;
	}

	public void setSeen(boolean isSeen) {
		this.isSeen = isSeen;
	}


	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}
}
