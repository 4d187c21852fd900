/*
 * Copy recipient row in EmailCc that inherits the address fields from EMailAddressModel and points
 * to its mail through emailId, which EmailInboxModel.getCcs queries.
 */
package com.quaviro.sled.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name = "EmailCc")
public class EmailCcModel extends EMailAddressModel implements Serializable {

	private static final long serialVersionUID = -9194556714472012054L;

	@Column(name = "emailId")
	protected String emailId;
	

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}


}
