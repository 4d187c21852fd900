package com.quaviro.sdk.share.bean;

import com.quaviro.sdk.share.ShareParam;

/**
 * A share's content as the action invokers build it: a ShareParam with the local file it names.
 */
public class ShareContentBean extends ShareParam {

	private String filePath;

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
