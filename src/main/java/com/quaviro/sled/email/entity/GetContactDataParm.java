/*
 * Holds an account, a password, two URLs and a token as public strings, each starting empty, never
 * null.
 */
package com.quaviro.sled.email.entity;

public class GetContactDataParm {

	public String Account;
	public String Password;
	public String PortalUrl;
	public String SSOUrl;
	public String Token;
	
	public GetContactDataParm(){
		this.Account = "";
		this.Password = "";
		this.PortalUrl = "";
		this.SSOUrl = "";
		this.Token = "";
	}
}
