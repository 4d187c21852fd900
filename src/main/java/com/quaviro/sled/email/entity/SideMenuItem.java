/*
 * Pairs an image resource id with the display text of a side-menu folder entry. The no-argument
 * constructor leaves the id 0 and the text null.
 */
package com.quaviro.sled.email.entity;

public class SideMenuItem {
	private int imgResource;// 文件夹图片
	private String icContent;// 文件夹名称 显示文字

	public SideMenuItem() {
		super();
	}

	public SideMenuItem(int imgResource, String icContent) {
		super();
		this.imgResource = imgResource;
		this.icContent = icContent;
	}

	public int getImgResource() {
		return imgResource;
	}

	public void setImgResource(int imgResource) {
		this.imgResource = imgResource;
	}

	public String getIcContent() {
		return icContent;
	}

	public void setIcContent(String icContent) {
		this.icContent = icContent;
	}
}
