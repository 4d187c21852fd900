/*
 * Maps a partner-company record onto the ActiveAndroid table FriendCompany, with eleven string
 * columns that are set and read through plain getters and setters. The two static helpers query
 * that table by friendEntCode: one only tests whether a match exists, the other loads a matching
 * row.
 */
package com.quaviro.sled.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;

@Table(name = "FriendCompany")
public class FriendCompanyModel extends Model implements Serializable {

	/**
	 * Fixed stream identifier for Java serialization; changing it makes instances serialized under
	 * the old value fail to deserialize.
	 */
	private static final long serialVersionUID = -8489900037100884674L;

	@Column(name="id")
	protected String id;
	/**
	 * The two static lookups match on this column; nothing in this class keeps it unique, so
	 * several rows may share one code.
	 */
	@Column(name="friendEntCode")
	protected String friendEntCode;
	@Column(name="friendName")
	protected String friendName;
	@Column(name="friendLogo")
	protected String friendLogo;
	@Column(name="friendIntroduction")
	protected String friendIntroduction;
	@Column(name="friendMail")
	protected String friendMail;
	@Column(name="friendServicesPhone")
	protected String friendServicesPhone;
	@Column(name="friendSite")
	protected String friendSite;
	@Column(name="friendDataPlatformUrl")
	protected String friendDataPlatformUrl;
	@Column(name="friendMessageServiceUrl")
	protected String friendMessageServiceUrl;
	@Column(name="friendDiskUrl")
	protected String friendDiskUrl;
	/**
	 * Counts the rows whose friendEntCode equals eCode and reports true when there is at least
	 * one, so duplicate rows still give true.
	 */
	public static boolean isFriend(String eCode){
		return new Select()
				.from(FriendCompanyModel.class)
				.where("friendEntCode=?", eCode)
				.count()>0;
	}
	/**
	 * executeSingle yields the first matching row, or null when none matches; with duplicate codes
	 * no order is set, so which row comes back is not fixed. A true result from isFriend for the
	 * same code means this returns a row.
	 */
	public static FriendCompanyModel getFriendCompanyModelByEcode(String eCode){
		return new Select()
				.from(FriendCompanyModel.class)
				.where("friendEntCode=?", eCode)
				.executeSingle();
	}

	/**
	 * Setters only change the in-memory object; a change reaches the table once the inherited
	 * Model save is called.
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getFriendEntCode() {
		return friendEntCode;
	}
	public void setFriendEntCode(String friendEntCode) {
		this.friendEntCode = friendEntCode;
	}
	public String getFriendName() {
		return friendName;
	}
	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}
	public String getFriendLogo() {
		return friendLogo;
	}
	public void setFriendLogo(String friendLogo) {
		this.friendLogo = friendLogo;
	}
	public String getFriendIntroduction() {
		return friendIntroduction;
	}
	public void setFriendIntroduction(String friendIntroduction) {
		this.friendIntroduction = friendIntroduction;
	}
	public String getFriendMail() {
		return friendMail;
	}
	public void setFriendMail(String friendMail) {
		this.friendMail = friendMail;
	}
	public String getFriendServicesPhone() {
		return friendServicesPhone;
	}
	public void setFriendServicesPhone(String friendServicesPhone) {
		this.friendServicesPhone = friendServicesPhone;
	}
	public String getFriendSite() {
		return friendSite;
	}
	public void setFriendSite(String friendSite) {
		this.friendSite = friendSite;
	}
	public String getFriendDataPlatformUrl() {
		return friendDataPlatformUrl;
	}
	public void setFriendDataPlatformUrl(String friendDataPlatformUrl) {
		this.friendDataPlatformUrl = friendDataPlatformUrl;
	}
	public String getFriendMessageServiceUrl() {
		return friendMessageServiceUrl;
	}
	public void setFriendMessageServiceUrl(String friendMessageServiceUrl) {
		this.friendMessageServiceUrl = friendMessageServiceUrl;
	}
	public String getFriendDiskUrl() {
		return friendDiskUrl;
	}
	public void setFriendDiskUrl(String friendDiskUrl) {
		this.friendDiskUrl = friendDiskUrl;
	}
}
