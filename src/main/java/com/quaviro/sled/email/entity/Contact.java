package com.quaviro.sled.email.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.quaviro.sled.AppGlobal;

import java.util.Date;

/**
 * One entry of the mailbox's own address book, as the contacts server lists it; sortLetters is the
 * index letter the list groups it under.
 */
public class Contact implements Parcelable {
	private String contactId = "";// empty until the server has given the contact an id
	private String name;
	private String email;
	private int status;
	private String updatetime;
	private String sortLetters;

	public Contact() {
		// A contact made here counts as updated today, the date form the server's times are shown in.
		updatetime = AppGlobal.sdf2.format(new Date());
	}

	protected Contact(Parcel in) {
		contactId = in.readString();
		name = in.readString();
		email = in.readString();
		status = in.readInt();
		updatetime = in.readString();
		sortLetters = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(contactId);
		dest.writeString(name);
		dest.writeString(email);
		dest.writeInt(status);
		dest.writeString(updatetime);
		dest.writeString(sortLetters);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Contact> CREATOR = new Creator<Contact>() {
		@Override
		public Contact createFromParcel(Parcel in) {
			return new Contact(in);
		}

		@Override
		public Contact[] newArray(int size) {
			return new Contact[size];
		}
	};

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
