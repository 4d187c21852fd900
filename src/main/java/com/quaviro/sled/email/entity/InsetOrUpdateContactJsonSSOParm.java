/*
 * Captures the signed-in user's login id and password from the auth API at construction; later
 * changes to that login are not reflected.
 */
package com.quaviro.sled.email.entity;

import com.quaviro.sled.module.ModuleApiManager;

public class InsetOrUpdateContactJsonSSOParm {

	public String Account;
	public String Password;

	public InsetOrUpdateContactJsonSSOParm() {

		this.Account = ModuleApiManager.getAuthApi().getLoginInfo().getLoginId();
		this.Password = ModuleApiManager.getAuthApi().getLoginInfo().getPassWord();

	}
}
