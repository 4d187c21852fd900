// Stand-in for the voice and video call engine plugin (the RePlugin plugin "chat_rtc", or the
// configured engine named in raw/ytx_chat.json). The media host (microphone, camera, audio and
// video transport) is not rebuilt: this engine keeps the call's session and state, opens the app's
// call screens (com.quaviro.sled.call.*) in NormalFragmentActivity, and hands every call message it
// is given to the open screen as a local broadcast.
package com.quaviro.chatrtc;

import android.content.Intent;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.plugin.IChatRtcPlugin;
import com.quaviro.sled.plugin.aidl.ChatRtcApi;

import java.util.UUID;

public class StandInChatRtc extends ChatRtcApi.Stub implements IChatRtcPlugin {
    /** Local broadcast to the call screen; extras "event", "videoSessionId", "msgId", "userId", "flag". */
    public static final String ACTION_CALL_EVENT = "com.quaviro.sled.call.ACTION_CALL_EVENT";

    /** The call states of ChatRtcPlugin. */
    static final int STATE_IDLE = 0, STATE_VIDEO_CALLING = 1, STATE_VOICE_CALLING = 2, STATE_VIDEO_TALKING = 3, STATE_VOICE_TALKING = 4;

    /** The one call of the engine (the plugin is created anew on each use, the call is not). */
    static final Object lock = new Object();
    static int state = STATE_IDLE;
    static String sessionId;
    static Intent prepared;

    // ---- IChatRtcPlugin: the call screens ----

    private static Intent screen(String fragment, boolean video, int callingState) {
        Intent intent = new Intent().setClassName(BaseApplication.Instance, "com.quaviro.sled.activity.NormalFragmentActivity");
        intent.putExtra("classString", fragment);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        synchronized (lock) {
            if (prepared != null) intent.putExtras(prepared);
            intent.putExtra("videoSessionId", sessionId);
            intent.putExtra("isVideo", video);
            state = callingState;
        }
        return intent;
    }

    @Override
    public Intent createPrivateVideoCallIntent() {
        return screen("com.quaviro.sled.call.video.VideoCallPrivateFragment", true, STATE_VIDEO_CALLING);
    }

    @Override
    public Intent createGroupVideoCallIntent() {
        return screen("com.quaviro.sled.call.video.VideoCallGroupFragment", true, STATE_VIDEO_CALLING);
    }

    @Override
    public Intent createVideoCallReceiveIntent() {
        return screen("com.quaviro.sled.call.video.VideoCallReceiveFragment", true, STATE_VIDEO_CALLING);
    }

    @Override
    public Intent createPrivateVoiceCallIntent() {
        return screen("com.quaviro.sled.call.voice.VoiceCallPrivateFragment", false, STATE_VOICE_CALLING);
    }

    @Override
    public Intent createGroupVoiceCallIntent() {
        return screen("com.quaviro.sled.call.voice.VoiceCallGroupFragment", false, STATE_VOICE_CALLING);
    }

    @Override
    public Intent createVoiceCallReceiveIntent() {
        return screen("com.quaviro.sled.call.voice.VoiceCallReceiveFragment", false, STATE_VOICE_CALLING);
    }

    @Override
    public void sdkLogout() {
        end();
    }

    // ---- ChatRtcApi: the session and the call messages ----

    @Override
    public void prepareSessionInit(String talkWithCompany, int talkWithType, String talkWithId, String talkWithName, String toUsersJsonString) {
        synchronized (lock) {
            sessionId = UUID.randomUUID().toString().replace("-", "");
            prepared = new Intent();
            prepared.putExtra("talkWithCompany", talkWithCompany);
            prepared.putExtra("talkWithType", talkWithType);
            prepared.putExtra("talkWithId", talkWithId);
            prepared.putExtra("talkWithName", talkWithName);
            prepared.putExtra("toUsers", toUsersJsonString);
        }
    }

    @Override
    public void prepareSessionRelease() {
        end();
    }

    @Override
    public int getCallState() {
        synchronized (lock) {
            return state;
        }
    }

    private static boolean isCurrent(String videoSessionId) {
        synchronized (lock) {
            return videoSessionId != null && videoSessionId.equals(sessionId);
        }
    }

    private static void end() {
        synchronized (lock) {
            state = STATE_IDLE;
            sessionId = null;
            prepared = null;
        }
    }

    private static void post(String event, String videoSessionId, String msgId, String userId, boolean flag) {
        Intent intent = new Intent(ACTION_CALL_EVENT);
        intent.putExtra("event", event);
        intent.putExtra("videoSessionId", videoSessionId);
        intent.putExtra("msgId", msgId);
        intent.putExtra("userId", userId);
        intent.putExtra("flag", flag);
        BaseApplication.Instance.sendLocalBroadcast(intent);
    }

    /** An invite rings when no call is going on; while busy it is left to show as a missed call. */
    private void invite(String videoSessionId, String inviteMsgId, boolean video) {
        synchronized (lock) {
            if (state != STATE_IDLE) return;
            sessionId = videoSessionId;
            prepared = new Intent();
            prepared.putExtra("inviteMsgId", inviteMsgId);
        }
        Intent intent = video ? createVideoCallReceiveIntent() : createVoiceCallReceiveIntent();
        intent.putExtra("isCallBySelf", false);
        BaseApplication.Instance.startActivity(intent);
    }

    private void agree(String videoSessionId, String msgId, String fromId, boolean video) {
        if (!isCurrent(videoSessionId)) return;
        synchronized (lock) {
            state = video ? STATE_VIDEO_TALKING : STATE_VOICE_TALKING;
        }
        post("agree", videoSessionId, msgId, fromId, true);
    }

    private void reject(String videoSessionId, String msgId, String fromId, boolean isUserClick) {
        if (!isCurrent(videoSessionId)) return;
        end();
        post("reject", videoSessionId, msgId, fromId, isUserClick);
    }

    @Override
    public void receiveVoiceCallInvite(String videoSessionId, String inviteMsgId) {
        invite(videoSessionId, inviteMsgId, false);
    }

    @Override
    public void receiveVideoCallInvite(String videoSessionId, String inviteMsgId) {
        invite(videoSessionId, inviteMsgId, true);
    }

    @Override
    public void receiveVoiceCallRepAgree(String videoSessionId, String msgId, String fromId, String videoUserId) {
        agree(videoSessionId, msgId, fromId, false);
    }

    @Override
    public void receiveVideoCallRepAgree(String videoSessionId, String msgId, String fromId, String videoUserId) {
        agree(videoSessionId, msgId, fromId, true);
    }

    @Override
    public void receiveVoiceCallRepReject(String videoSessionId, String msgId, String fromId, boolean isUserClick) {
        reject(videoSessionId, msgId, fromId, isUserClick);
    }

    @Override
    public void receiveVideoCallRepReject(String videoSessionId, String msgId, String fromId, boolean isUserClick) {
        reject(videoSessionId, msgId, fromId, isUserClick);
    }

    @Override
    public void endSession(String videoSessionId, String msgId) {
        if (!isCurrent(videoSessionId)) return;
        end();
        post("end", videoSessionId, msgId, null, false);
    }

    @Override
    public void rejoin(String videoSessionId, String inviteMsgId) {
        invite(videoSessionId, inviteMsgId, false);
    }

    @Override
    public void outRoom(String videoSessionId, String msgId, String userId) {
        if (isCurrent(videoSessionId)) post("outRoom", videoSessionId, msgId, userId, false);
    }

    @Override
    public void setSpeakOpen(String videoSessionId, String userId, boolean isOpen) {
        if (isCurrent(videoSessionId)) post("speak", videoSessionId, null, userId, isOpen);
    }

    @Override
    public void setCameraOpen(String videoSessionId, String userId, boolean isOpen) {
        if (isCurrent(videoSessionId)) post("camera", videoSessionId, null, userId, isOpen);
    }

    @Override
    public void forceMuteSomeOne(String videoSessionId, String userId, boolean isMute) {
        if (isCurrent(videoSessionId)) post("mute", videoSessionId, null, userId, isMute);
    }

    @Override
    public void forceJustLookSomeOne(String videoSessionId, String userId, boolean isJustLook) {
        if (isCurrent(videoSessionId)) post("justLook", videoSessionId, null, userId, isJustLook);
    }
}
