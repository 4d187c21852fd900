/*
 * Shake message content that carries no data. Parsing ignores the string, serialization always
 * yields "A", and the brief is a localized line chosen by whether the message was received or
 * sent.
 */
package com.quaviro.sled.model.message;

import com.quaviro.sled.common.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.util.UITools;

public class ShakeMessageContent extends MessageContent{
	public ShakeMessageContent() {
		super();
	}

	public ShakeMessageContent(DMessageModel msgEntity) {
		super(msgEntity);
	}

	@Override
	public void parseContentString(String content) {
	}

	@Override
	public String toContentString() {
		return "A";
	}

	@Override
	public String getBrief() {
		if(msgEntity.isReceived()) {
			return UITools.getLocaleTextResource(R.string.shake_once_other_msg);
		}else {
			return UITools.getLocaleTextResource(R.string.shake_once_slef_msg);
		}
	}

	
}
