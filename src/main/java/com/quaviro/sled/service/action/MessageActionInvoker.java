/*
 * Sends a chat message with the content {"key": actionId} to the conversation given by talkWithId,
 * talkWithName and talkWithType. The message is created with type 8, saved locally first, and then
 * sent through the MessageService client.
 */
package com.quaviro.sled.service.action;

import android.content.Context;

import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.tcp.link.MessageService;

import org.json.JSONObject;

public class MessageActionInvoker extends BaseActionInvoker {
    public MessageActionInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() throws Exception {
        String actionId = params.getProperty("actionId");
        String talkWithId = params.getProperty("talkWithId");
        String talkWithName = params.getProperty("talkWithName");
        // talkWithType must be present and numeric; otherwise Integer.parseInt throws
        // NumberFormatException.
        int talkWithType = Integer.parseInt(params.getProperty("talkWithType"));

        JSONObject content = new JSONObject();
        content.put("key", actionId);
        MessageModel msgModel = (MessageModel) MessageService.getClient().createMsgModel(null, talkWithId, talkWithName, talkWithType, 8, content.toString());
        msgModel.save();
        MessageService.getClient().sendDMessage(msgModel.toDModel(), null,null);
    }
}
