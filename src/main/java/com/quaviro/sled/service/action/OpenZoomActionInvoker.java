/*
 * Loads an activity class by name, writes the current user's name into its public static
 * LINK_USER_NAME field, then starts it.
 */
package com.quaviro.sled.service.action;

import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.module.ModuleApiManager;

import java.lang.reflect.Field;

public class OpenZoomActionInvoker extends BaseActionInvoker {
	public OpenZoomActionInvoker(Context context) {
		super(context);
	}

	@Override
	public void invoke() {
		try {
			Class activityCls = Class.forName("com.quaviro.zoom.LinkInitAuthSDKActivity");
			Field field = activityCls.getField("LINK_USER_NAME");
			field.set(null, ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName());
			Intent intent = new Intent(context, activityCls);
			context.startActivity(intent);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
