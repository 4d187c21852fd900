/*
 * Chooses between two call backends for voice and video. When the ytx_chat raw JSON has "enable"
 * true, its "plugin" and "api" classes are loaded by reflection and used in-process. Otherwise
 * calls go to the "chat_rtc" RePlugin plugin, through a fetched binder for call state and through
 * intents that host a named fragment class in NormalFragmentActivity. The JSON text is cached in
 * ytxJsonInfo, and isYtxChatEnable loads it lazily. Every state query goes through getChatRtcApi,
 * which falls back to a no-op API reporting state 0.
 */
package com.quaviro.sled.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.plugin.aidl.ChatRtcApi;
import com.quaviro.sled.util.R;
import com.quaviro.sled.util.UITools;
import com.qihoo360.replugin.RePlugin;

import org.json.JSONObject;

public class ChatRtcPlugin {

	private static final String TAG = "ChatRtcPlugin";

	public static final String IS_CALL_BY_SELF="isCallBySelf";

	/**
	 * These are compared with getCallState results; they are mutable statics, not constants.
	 */
	public  static int STATE_IDLE = 0;//空闲状态
	public static int STATE_VIDEO_CALLING = 1;//视频呼叫中状态
	public static int STATE_VOICE_CALLING = 2;//语音呼叫中状态
	public static int STATE_VIDEO_TALKING = 3;//视频通话中状态
	public static int STATE_VOICE_TALKING = 4;//语音通话中状态

	private static IChatRtcPlugin iChatRtcPlugin;
	private static ChatRtcApi ytxChatRtcApi;
	/* 云讯通相关 */
	private static boolean isYtxChatEnable;
	private static String ytxJsonInfo;

	/**
	 * Each call re-runs initConfig, so when the JSON enables the in-process backend both reflected
	 * instances are created again before one is returned.
	 */
	public static ChatRtcApi getChatRtcApi() throws InterruptedException{
		initConfig();
		if(isYtxChatEnable && ytxChatRtcApi != null){
			return ytxChatRtcApi;
		}
		IBinder b = RePlugin.fetchBinder("chat_rtc", "ChatRtcApi");
		// Only the first lookup waits 3 seconds and retries a missing binder; isFirstInitRtcApi is
		// cleared after it, so later misses fall through at once.
		if (b == null && isFirstInitRtcApi) {
			Thread.sleep(3000);
			b = RePlugin.fetchBinder("chat_rtc", "ChatRtcApi");
		}
		isFirstInitRtcApi = false;
		// A null binder gives a null interface here, which is replaced by emptyChatRtcApi, so
		// callers never receive null.
		ChatRtcApi api= ChatRtcApi.Stub.asInterface(b);
		if (api == null) {
			api = emptyChatRtcApi;
		}
		return api;
	}

	static boolean isFirstInitRtcApi = true;

	private static void initConfig(){
		try {
			// The raw file is read only while the cache is empty; the JSON is still parsed on
			// every call.
			if(TextUtils.isEmpty(ytxJsonInfo)){
				ytxJsonInfo = FileUtil.readRawFile(R.raw.ytx_chat).toString();
			}
			JSONObject json =  new JSONObject(ytxJsonInfo);
			boolean enable = json.getBoolean("enable");
			// isYtxChatEnable is set before the classes load, so a failed plugin load leaves the
			// flag true with iChatRtcPlugin null, and isYtxChatEnable then reports false.
			if(enable){
				isYtxChatEnable = true;
				iChatRtcPlugin = (IChatRtcPlugin) Class.forName(json.getString("plugin")).newInstance();
				ytxChatRtcApi = (ChatRtcApi) Class.forName(json.getString("api")).newInstance();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fallback used when no binder can be reached: every call is ignored, and asBinder returns
	 * null.
	 */
	protected static ChatRtcApi emptyChatRtcApi = new ChatRtcApi() {
		@Override
		public void rejoin(String videoSessionId, String inviteMsgId)
				throws RemoteException {

		}

		@Override
		public void setSpeakOpen(String videoSessionId, String userId, boolean isOpen)
				throws RemoteException {

		}

		@Override
		public void setCameraOpen(String videoSessionId, String userId, boolean isOpen)
				throws RemoteException {

		}

		@Override
		public void receiveVoiceCallRepReject(String videoSessionId, String msgId, String fromId,
				boolean isUserClick) throws RemoteException {

		}

		@Override
		public void receiveVoiceCallRepAgree(String videoSessionId, String msgId, String fromId,
				String videoUserId) throws RemoteException {

		}

		@Override
		public void receiveVoiceCallInvite(String videoSessionId, String inviteMsgId)
				throws RemoteException {

		}

		@Override
		public void receiveVideoCallRepReject(String videoSessionId, String msgId, String fromId,
				boolean isUserClick) throws RemoteException {

		}

		@Override
		public void receiveVideoCallRepAgree(String videoSessionId, String msgId, String fromId,
				String videoUserId) throws RemoteException {

		}

		@Override
		public void receiveVideoCallInvite(String videoSessionId, String inviteMsgId)
				throws RemoteException {

		}

		@Override
		public void prepareSessionRelease() throws RemoteException {

		}

		@Override
		public void prepareSessionInit(String talkWithCompany, int talkWithType, String talkWithId,
				String talkWithName, String toUsersJsonString) throws RemoteException {

		}

		@Override
		public void outRoom(String videoSessionId, String msgId, String userId) throws RemoteException {

		}

		@Override
		public void forceMuteSomeOne(String videoSessionId, String userId, boolean isMute) throws RemoteException {

		}

		@Override
		public void forceJustLookSomeOne(String videoSessionId, String userId, boolean isJustLook) throws RemoteException {

		}

		@Override
		public void endSession(String videoSessionId, String msgId)
				throws RemoteException {

		}

		@Override
		public IBinder asBinder() {
			return null;
		}

		@Override
		public int getCallState() throws RemoteException{
			// 0 equals STATE_IDLE, so with the fallback isBusy and isTalking report false.
			return 0;
		}
	};

	/**
	 * 打开私人视频会议
	 * @return
	 */
	public static Intent createPrivateVideoCallIntent(){
		// The in-process backend supplies its own intent; otherwise the RePlugin intent names the
		// fragment class to host in the "classString" extra. The five creators below follow the
		// same pattern.
		if(isYtxChatEnable()) return iChatRtcPlugin.createPrivateVideoCallIntent();
		Intent intent = RePlugin.createIntent("chat_rtc",
				"com.quaviro.sled.plugin.NormalFragmentActivity");
		intent.putExtra("classString","com.quaviro.sled.call.video.VideoCallPrivateFragment");
		return intent;
	}

	/**
	 * 打开群组视频会议
	 * @return
	 */
	public static Intent createGroupVideoCallIntent(){
		if(isYtxChatEnable()) return iChatRtcPlugin.createGroupVideoCallIntent();
		Intent intent = RePlugin.createIntent("chat_rtc",
				"com.quaviro.sled.plugin.NormalFragmentActivity");
		intent.putExtra("classString","com.quaviro.sled.call.video.VideoCallGroupFragment");
		return intent;
	}

	/**
	 * 接收视频通话
	 * @return
	 */
	public static Intent createVideoCallReceiveIntent(){
		if(isYtxChatEnable()) return iChatRtcPlugin.createVideoCallReceiveIntent();
		Intent intent = RePlugin.createIntent("chat_rtc",
				"com.quaviro.sled.plugin.NormalFragmentActivity");
		intent.putExtra("classString","com.quaviro.sled.call.video.VideoCallReceiveFragment");
		return intent;
	}

	/**
	 * 打开私人语音会议
	 * @return
	 */
	public static Intent createPrivateVoiceCallIntent(){
		if(isYtxChatEnable()) return iChatRtcPlugin.createPrivateVoiceCallIntent();
		Intent intent = RePlugin.createIntent("chat_rtc",
				"com.quaviro.sled.plugin.NormalFragmentActivity");
		intent.putExtra("classString","com.quaviro.sled.call.voice.VoiceCallPrivateFragment");
		return intent;
	}

	/**
	 * 打开群组语音会议
	 * @return
	 */
	public static Intent createGroupVoiceCallIntent(){
		if(isYtxChatEnable()) return iChatRtcPlugin.createGroupVoiceCallIntent();
		Intent intent = RePlugin.createIntent("chat_rtc",
				"com.quaviro.sled.plugin.NormalFragmentActivity");
		intent.putExtra("classString","com.quaviro.sled.call.voice.VoiceCallGroupFragment");
		return intent;
	}

	/**
	 * 接收语音通话
	 * @return
	 */
	public static Intent createVoiceCallReceiveIntent(){
		if(isYtxChatEnable()) return iChatRtcPlugin.createVoiceCallReceiveIntent();
		Intent intent = RePlugin.createIntent("chat_rtc",
				"com.quaviro.sled.plugin.NormalFragmentActivity");
		intent.putExtra("classString","com.quaviro.sled.call.voice.VoiceCallReceiveFragment");
		return intent;
	}

	/**
	 * Unlike isTalking, binder and interruption errors propagate here, and the user sees a toast
	 * for the active call type.
	 */
	public static boolean checkIsTalking() throws InterruptedException, RemoteException{
		int callState = getChatRtcApi().getCallState();
		// Only talking states count: states 1 and 2 (calling) return false with no toast.
		if (callState == STATE_VIDEO_TALKING) {
			BaseApplication.Instance.postToast(
					UITools.getString(R.string.you_are_in_videoconference_please_quit_the_current_meeting_and_try_again), Toast.LENGTH_SHORT);
			return true;
		} else if (callState == STATE_VOICE_TALKING) {
			BaseApplication.Instance.postToast(
					UITools.getString(R.string.you_are_in_voiceconference_please_quit_the_current_meeting_and_try_again), Toast.LENGTH_SHORT);
			return true;
		}else{
			return false;
		}
	}

	public static boolean isTalking() {
		try {
			int callState = getChatRtcApi().getCallState();
			return callState == STATE_VIDEO_TALKING || callState == STATE_VOICE_TALKING;
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return false;
	}

	public static boolean isBusy() {
		try {
			// Any non-idle state counts as busy, including states 1 and 2 (calling); an error is
			// printed and reported as not busy.
			return getChatRtcApi().getCallState() != STATE_IDLE;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return false;
	}

	public static boolean isYtxChatEnable(){
		if(ytxJsonInfo == null){
			initConfig();
		}
		// All three must hold: non-empty JSON, the enable flag and a loaded plugin instance.
		return !TextUtils.isEmpty(ytxJsonInfo) && isYtxChatEnable && iChatRtcPlugin != null;
	}

	public static void startChatRtcActivity(Context context,Intent intent,boolean isCallBySelf){
		if(intent == null) return;
		intent.putExtra(IS_CALL_BY_SELF,isCallBySelf);
		// The launch path must match the backend that built the intent: in-process intents start
		// normally, plugin intents go through RePlugin.
		if (isYtxChatEnable()) {
			context.startActivity(intent);
		}else{
			RePlugin.startActivity(context, intent);
		}
	}

	public static void startChatRtcActivity(Context context, Intent intent) {
		startChatRtcActivity(context, intent, true);
	}

	public static void sdkLogout(){
		// Only the in-process backend has a logout hook; with the RePlugin backend this does
		// nothing.
		if (iChatRtcPlugin != null) {
			iChatRtcPlugin.sdkLogout();
		}
	}
}
