package com.quaviro.sdk.share.bean;

/**
 * One item offered for sharing in ShareContentSelectView: its title, description and address.
 */
public class ShareItemBean {

	private final String title;
	private final String desc;
	private final String uri;

	public ShareItemBean(String title, String desc, String uri) {
		this.title = title;
		this.desc = desc;
		this.uri = uri;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getUri() {
		return uri;
	}
}
