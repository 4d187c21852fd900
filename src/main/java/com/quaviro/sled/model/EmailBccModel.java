/*
 * Blind-copy recipient row in EmailBcc that inherits the address fields from EMailAddressModel and
 * points to its mail through emailId, which EmailInboxModel.getBccs queries.
 */
package com.quaviro.sled.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name = "EmailBcc")
public class EmailBccModel extends EMailAddressModel implements Serializable {

	private static final long serialVersionUID = 8192444911264331679L;

	@Column(name = "emailId")
	protected String emailId;
	

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}



}
