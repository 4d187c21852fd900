/*
 * Starts a chat screen that the message-centre API builds from the company, id, name and
 * targetType params.
 */
package com.quaviro.sled.service.action;

import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.module.ModuleApiManager;

public class OpenChatActionInvoker extends BaseActionInvoker {
	public OpenChatActionInvoker(Context context) {
		super(context);
	}

	@Override
	public void invoke() {
		String company = params.getProperty("company");
		String id = params.getProperty("id");
		String name = params.getProperty("name");
		// A missing or non-numeric targetType makes parseInt throw before the intent is built.
		int targetType = Integer.parseInt(params.getProperty("targetType"));

		Intent intent = ModuleApiManager.getMsgCenterApi()
			.makeChatIntentNewInstance(context, company, id, name, targetType);
		context.startActivity(intent);
	}
}
