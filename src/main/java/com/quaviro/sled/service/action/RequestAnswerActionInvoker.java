/*
 * Sends a reply message whose JSON content has the key ivr_input to the conversation named by
 * talkWithId. It saves the message, sends it over the message client and stores it as the invoke
 * result.
 */
package com.quaviro.sled.service.action;

import android.content.Context;

import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.LinkMessageClient;
import com.quaviro.sled.tcp.link.MessageService;

import org.json.JSONObject;

public class RequestAnswerActionInvoker extends BaseActionInvoker {
	public RequestAnswerActionInvoker(Context context) {
		super(context);
	}

	@Override
	public void invoke() throws Exception {
		String keyString = params.getProperty("key");
		String paramsString = params.getProperty("params");
		String withUI = params.getProperty("withUI");

		JSONObject content = new JSONObject();
		content.put("key", "ivr_input");
		content.put("value", keyString);
		content.put("params", paramsString);

		MessageModel msgModel = null;
		// Without talkWithId no message is built, so nothing is saved or sent and no result is
		// set.
		if(params.containsKey("talkWithId")){
			String talkWithId = params.getProperty("talkWithId");
			String talkWithName = params.getProperty("talkWithName");
			int talkWithType = Integer.parseInt(params.getProperty("talkWithType"));

			// message type 13 when shown in the UI, otherwise 8
			msgModel = LinkMessageClient.createMsgModelStatic(null, talkWithId, talkWithName, talkWithType,
					"1".equals(withUI) ? 13 : 8,
					content.toString());
		}
		if(msgModel == null) return;

		// The message is saved locally first and then sent in its DModel form, with both send
		// callbacks null.
		ModuleApiManager.getMsgCenterApi().saveMessage(msgModel);
		MessageService.getClient().sendDMessage(msgModel.toDModel(), null,null);

		setInvokeResult(msgModel);
	}
}
