/*
 * Opens a remote URL in the app container, passing every other param along as a string map.
 */
package com.quaviro.sled.service.action;

import android.content.Context;

import bingo.link.appcontainer.AppContainerApi;

import java.util.HashMap;
import java.util.Map;

public class OpenRemoteAppActionInvoker extends BaseActionInvoker {

	public OpenRemoteAppActionInvoker(Context context) {
		super(context);
	}

	@Override
	public void invoke() {
		String url = params.getProperty("url");
		HashMap<String, String> appParam = new HashMap<String, String>();
		// Every key except url is copied through toString, so all values arrive as strings, while
		// url itself goes separately as its own argument.
		for (Map.Entry<Object, Object> entry : params.entrySet()) {
			if (entry.getKey().equals("url"))
				continue;
			appParam.put(entry.getKey().toString(), entry.getValue().toString());
		}
		AppContainerApi.openRemoteUrl(context, url, appParam);
	}
}
