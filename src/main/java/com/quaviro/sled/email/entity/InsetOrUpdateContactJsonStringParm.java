/*
 * Builds a contact record with a fresh random UUID, an empty name, phone and email, status "1",
 * the signed-in user's login id and today's date.
 */
package com.quaviro.sled.email.entity;

import com.quaviro.sled.module.ModuleApiManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class InsetOrUpdateContactJsonStringParm {

	public String contactId;
	public String name;
	public String telephone;
	public String email;
	public String status;
	public String loginId;
	public String updatetime;
    
	public InsetOrUpdateContactJsonStringParm() {
		this.contactId = UUID.randomUUID().toString();// 获得唯一id
		this.name = "";
		this.telephone = "";
		this.email = "";
		this.status = "1";
		this.loginId = ModuleApiManager.getAuthApi().getLoginInfo().getLoginId();
		// The pattern gives year-month-day with no time part; three y letters still print the full
		// year.
		this.updatetime = new SimpleDateFormat("yyy-MM-dd").format(new Date());
	}

}
