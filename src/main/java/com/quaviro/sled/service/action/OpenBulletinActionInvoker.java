/*
 * Opens a bulletin detail screen picked by the owner type in params: type 2 uses the contact API's
 * bulletin intent, type 4 its organisation-bulletin intent, and any other type only posts a toast.
 */
package com.quaviro.sled.service.action;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.module.ModuleApiManager;

public class OpenBulletinActionInvoker extends BaseActionInvoker {
	public OpenBulletinActionInvoker(Context context) {
		super(context);
	}

	@Override
	public void invoke() throws Exception {
		String bulletinId = params.getProperty("bulletinId");
		// A missing or non-numeric bulletinOwnerType makes parseInt throw before any intent is
		// built, and invoke passes that exception to its caller.
		int bulletinOwnerType = Integer.parseInt(params.getProperty("bulletinOwnerType"));
		String bulletinOwnerId = params.getProperty("bulletinOwnerId");

		Intent intent = null;
		if (bulletinOwnerType == 2) {
			intent = ModuleApiManager.getContactApi().makeBulletinDetailActivityIntent(context, bulletinId);
		} else if (bulletinOwnerType == 4) {
			intent = ModuleApiManager.getContactApi().makeOrgBulletinDetailActivityIntent(context, bulletinId);
		} else {
			BaseApplication.Instance.postToast("bulletinOwnerType类型不支持", Toast.LENGTH_SHORT);
			return;
		}
		context.startActivity(intent);
	}
}
