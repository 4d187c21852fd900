/*
 * Revoke message content that keeps the raw content string unchanged and returns it as both the
 * serialized form and the brief.
 */
package com.quaviro.sled.model.message;

import com.quaviro.sled.model.DMessageModel;

public class RevokeMessageContent extends MessageContent {

	protected String content;

	public RevokeMessageContent() {
		super();
	}

	public RevokeMessageContent(DMessageModel msgEntity) {
		super(msgEntity);
	}

	@Override
	public void parseContentString(String content) {
		this.content = content;
	}

	@Override
	public String toContentString() {
		return content;
	}

	@Override
	public String getBrief() {
		return content;
	}
}
