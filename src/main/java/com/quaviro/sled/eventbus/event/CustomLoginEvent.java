/*
 * Result event that also carries the LoginContext of a login, which is set by the code that posts
 * it and read by subscribers.
 */
package com.quaviro.sled.eventbus.event;

import com.quaviro.sled.httpclient.LoginContext;

public class CustomLoginEvent extends BaseResultEvent<Object> {
	protected LoginContext loginContext;

	public LoginContext getLoginContext() {
		return loginContext;
	}

	public void setLoginContext(LoginContext loginContext) {
		this.loginContext = loginContext;
	}	
}
