/*
 * Hands a stored call-invite message to the RTC API as an incoming video or voice call. It looks
 * up the message by inviteMsgId and stops if the message is absent, if a call is already in
 * progress, or if the message centre reports the invite's session as ended.
 */
package com.quaviro.sled.service.action;

import android.content.Context;

import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.message.VideoCallMessageContent;
import com.quaviro.sled.model.message.VoiceCallMessageContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.plugin.ChatRtcPlugin;

import org.json.JSONObject;

public class ReceiveCallInviteMsgInvoker extends BaseActionInvoker {
	public ReceiveCallInviteMsgInvoker(Context context) {
		super(context);
	}

	@Override
	public void invoke() throws Exception {
		String inviteMsgId = params.getProperty("inviteMsgId");
		DMessageModel msg = DMessageModel.getById(inviteMsgId);
		if (msg == null)
			return;
		if (ChatRtcPlugin.isTalking())
			return;
		// Content that is not valid JSON is only printed and does not stop the invite: the
		// session-end check is skipped and the call is still delivered.
		try {
			String content=msg.getContent();
			JSONObject jsonObject=new JSONObject(content);
			if (ModuleApiManager.getMsgCenterApi().isCallSessionEnd(msg.getMsgType(), msg.getFromId()
					, jsonObject.optString("videoSessionId"))) {
				//本地缓存对应sessionid是否结束了，结束了不在回调
				return;
			}

		}catch (Exception e){
			e.printStackTrace();
		}

		// 15: video call, 22: voice call
		if (msg.getMsgType() == BaseMessageModel.MSG_TYPE_VIDEO_CALL) {
			VideoCallMessageContent videoCallMessageContent = (VideoCallMessageContent) msg.getMessageContent();
			ChatRtcPlugin.getChatRtcApi().receiveVideoCallInvite(
					videoCallMessageContent.getVideoSessionId(),
					inviteMsgId);
		} else if (msg.getMsgType() == BaseMessageModel.MSG_TYPE_VOICE_CALL) {
			VoiceCallMessageContent voiceCallMessageContent = (VoiceCallMessageContent) msg.getMessageContent();
			ChatRtcPlugin.getChatRtcApi().receiveVoiceCallInvite(
					voiceCallMessageContent.getVideoSessionId(),
					inviteMsgId);
		}
	}
}
