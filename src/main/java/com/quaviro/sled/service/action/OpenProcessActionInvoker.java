/*
 * Starts a form through the team-work API for the given processId.
 */
package com.quaviro.sled.service.action;

import android.content.Context;

import com.quaviro.sled.module.ModuleApiManager;

public class OpenProcessActionInvoker extends BaseActionInvoker {
	public OpenProcessActionInvoker(Context context) {
		super(context);
	}

	@Override
	public void invoke() {
		String processId = params.getProperty("processId");
		String title = params.getProperty("title");
		// serviceName overrides title whenever it is present; title is only the fallback.
		title = params.getProperty("serviceName", title);

		ModuleApiManager.getTeamWorkApi().startForm(context, title, processId);
	}
}
