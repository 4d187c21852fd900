/*
 * Contract for the in-process call backend that ChatRtcPlugin loads by reflection from its JSON
 * config: one launch intent per call screen, plus a logout hook.
 */
package com.quaviro.sled.plugin;

import android.content.Intent;

public interface IChatRtcPlugin {


	/**
	 * 打开私人视频会议
	 * @return
	 */
	Intent createPrivateVideoCallIntent();

	/**
	 * 打开群组视频会议
	 * @return
	 */
	Intent createGroupVideoCallIntent();

	/**
	 * 接收视频通话
	 * @return
	 */
	Intent createVideoCallReceiveIntent();

	/**
	 * 打开私人语音会议
	 * @return
	 */
	Intent createPrivateVoiceCallIntent();

	/**
	 * 打开群组语音会议
	 * @return
	 */
	Intent createGroupVoiceCallIntent();

	/**
	 * 接收语音通话
	 * @return
	 */
	Intent createVoiceCallReceiveIntent();

	/**
	 * 登出
	 */
	void sdkLogout();
}
