/*
 * Builds a web-view intent from the params and starts it, optionally after a VPN connection and a
 * face check. Flag params are read as strings and copied into intent extras. Then coreAction is
 * either run at once or handed to the VPN client as its callback, and inside it the security mode
 * decides whether face verification comes before startActivity.
 */
package com.quaviro.sled.service.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.activity.LinkWebviewActivity;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.module.IFaceVerifyApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

public class OpenUrlActionInvoker extends BaseActionInvoker {

	public OpenUrlActionInvoker(Context context) {
		super(context);
	}

	@Override
	public void invoke() {
		String title = params.getProperty("title");
		String url = params.getProperty("url");
		String hasOperateString = params.getProperty("hasOperate");
		String hasCloseString = params.getProperty("hasClose");

		Set<Object> keySet = params.keySet();
		HashMap<String, String> myParams = new HashMap<String, String>();
		if(keySet != null && keySet.iterator().hasNext()) {
			for (String object : (Set<String>) (Set<?>) keySet) {
				if("title".equals(object) || "url".equals(object)) continue;
				myParams.put(object, params.getProperty(object));
			}
		}

		// Both flags default to true: only the exact strings "0" or "false" turn them off, so a
		// missing key or "no" still gives true.
		boolean hasOperate = !("0".equals(hasOperateString) || "false".equals(hasOperateString));
		boolean hasClose = !("0".equals(hasCloseString) || "false".equals(hasCloseString));

		final Intent intent = LinkWebviewActivity.createIntent(context, title, url, hasOperate);
		// A non-numeric talkWithType throws before any putExtra here; the Throwable is only
		// printed, so no source extras are set and the page still opens.
		try {
            if (params.containsKey("talkWithType")) {
                int talkWithType = Integer.parseInt(params.getProperty("talkWithType"));
                intent.putExtra("sourceType", talkWithType);
                intent.putExtra("sourceId", params.getProperty("talkWithId"));
                intent.putExtra("sourceName", params.getProperty("talkWithName"));
            }
        }catch (Throwable e){
		    e.printStackTrace();
        }

		intent.putExtra("hasClose", hasClose);

		if (extra instanceof MessageModel) {
			MessageModel msg = (MessageModel) extra;
			intent.putExtra("inlineMsgId", msg.getMsgId());
		}
		// These flags are true only for the exact string "1", and each extra is added only when
		// its key exists.
		if (params.containsKey("isSupportOpenOriginalImage")) {
			boolean isSupportOpenOriginalImage = "1".equals(params.getProperty("isSupportOpenOriginalImage"));
			intent.putExtra("isSupportOpenOriginalImage", isSupportOpenOriginalImage);
		}
		if (params.containsKey("use_default_headers")) {
			boolean useDefaultHeaders = "1".equals(params.getProperty("use_default_headers"));
			intent.putExtra("use_default_headers", useDefaultHeaders);
		}
		if (params.containsKey("screenOrientation")) {
			intent.putExtra("screenOrientation", params.getProperty("screenOrientation"));
		}
		// VPN is used only when connectVPN is present and equals "1"; the "0" default never
		// applies because containsKey is checked first.
		boolean isCheckVPn = (params.containsKey("connectVPN"))
				&& ("1".equals(params.getProperty("connectVPN", "0")));
		final String securityMode = (params.containsKey("security"))
				? params.getProperty("security") : "";
		Method.Action1<JSONObject> coreAction = new Method.Action1<JSONObject>() {
			@Override
			public void invoke(JSONObject data) {
				// Face verification runs only when security is "face" and the context is an
				// Activity; in every other case the intent starts directly.
				if ("face".equals(securityMode) && context instanceof Activity) {
					ModuleApiManager.getFaceVerifyApi()
							.getFaceData((Activity) context,
									IFaceVerifyApi.UseFor.Security,
									null, new Method.Action2<Activity, JSONObject>() {
										@Override
										public void invoke(Activity activity,
														   JSONObject jsonObject) {
											context.startActivity(intent);
										}
									},
									null, null);
				} else {
					context.startActivity(intent);
				}
			}
		};
		// With VPN, starting the page is left to the VPN client calling coreAction; without it,
		// coreAction runs now with null data, which it ignores.
		if (isCheckVPn) {
			ModuleApiManager.getVpnClientApi().connectVpn(isCheckVPn,
					context, coreAction);
		} else {
			coreAction.invoke(null);
		}
	}
}
