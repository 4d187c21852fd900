/*
 * Holds an account, a password, portal and SSO URLs and a token as public strings, all starting
 * empty rather than null.
 */
package com.quaviro.sled.email.entity;

public class DeleteContactDataParm {

	public String Account;
	public String Password;
	public String PortalUrl;
	public String SSOUrl;
	public String Token;

	public DeleteContactDataParm() {
		this.Account = "";
		this.Password = "";
		this.PortalUrl = "";
		this.SSOUrl = "";
		this.Token = "";
	}
	
}
