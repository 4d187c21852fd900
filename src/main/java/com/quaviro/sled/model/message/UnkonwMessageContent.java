/*
 * Fallback content for unsupported message types. It keeps the raw string for round-tripping, and
 * its brief is always the fixed localized not-implemented text.
 */
package com.quaviro.sled.model.message;

import com.quaviro.sled.common.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.util.UITools;

public class UnkonwMessageContent extends MessageContent {

	protected String text;

	public UnkonwMessageContent() {
		super();
	}

	public UnkonwMessageContent(DMessageModel msgEntity) {
		super(msgEntity);
	}

	@Override
	public void parseContentString(String content) {
		text = content;
	}

	@Override
	public String toContentString() {
		return text;
	}

	@Override
	public String getBrief() {
		return UITools.getString(R.string.no_implement_msg_content);
	}

}
