package com.quaviro.sled.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.message.VoiceCallMessageContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.plugin.ChatRtcPlugin;
import com.quaviro.sled.plugin.aidl.ChatRtcApi;
import com.quaviro.sled.tcp.link.LinkMessageClient;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;

import org.json.JSONObject;

/**
 * A voice or video call screen. The call goes as call messages (type 22 voice, 15 video) in the
 * conversation: the caller sends the invite (cmd 0), the called side accepts (cmd 1) or either side
 * rejects, cancels or hangs up (cmd 2). The call engine keeps the session and reports the other
 * side's answers to this screen; the media itself is the engine's.
 */
public abstract class CallFragment extends CMBaseFragment {
    /** Local broadcast of the call engine to the open call screen. */
    public static final String ACTION_CALL_EVENT = "com.quaviro.sled.call.ACTION_CALL_EVENT";

    protected String videoSessionId;
    protected boolean isVideo;
    protected int talkWithType;
    protected String talkWithId;
    protected String talkWithName;
    protected String talkWithCompany;
    protected boolean isTalking;

    protected TextView nameView;
    protected TextView statusView;
    protected View acceptView;

    /** Whether this side places the call (it sends the invite) or answers it. */
    protected abstract boolean isCaller();

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intent intent = getActivity().getIntent();
        videoSessionId = intent.getStringExtra("videoSessionId");
        isVideo = intent.getBooleanExtra("isVideo", false);
        talkWithType = intent.getIntExtra("talkWithType", 1);
        talkWithId = intent.getStringExtra("talkWithId");
        talkWithName = intent.getStringExtra("talkWithName");
        talkWithCompany = intent.getStringExtra("talkWithCompany");
        return inflater.inflate(R.layout.call_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        nameView = findViewById(R.id.name_view);
        statusView = findViewById(R.id.status_view);
        acceptView = findViewById(R.id.accept_view);
        headBarTitleView.setText(UITools.getLocaleTextResource(isVideo ? R.string.video_meeting : R.string.voice_meeting));
        if (isCaller()) {
            statusView.setText(UITools.getLocaleTextResource(R.string.wait_for_accept));
            send(VoiceCallMessageContent.CMD_INVITE, getActivity().getIntent().getStringExtra("toUsers"), null);
        } else {
            DMessageModel invite = DMessageModel.getById(getActivity().getIntent().getStringExtra("inviteMsgId"));
            if (invite != null) {
                talkWithType = invite.getTalkWithType();
                talkWithId = invite.getTalkWithId();
                talkWithName = invite.getTalkWithName();
                talkWithCompany = invite.getTalkWithCompany();
                statusView.setText(StringUtil.format(UITools.getLocaleTextResource(R.string.call_invites_you), invite.getFromName()));
            }
            acceptView.setVisibility(View.VISIBLE);
        }
        nameView.setText(talkWithName);
        ModuleApiManager.getContactApi().setAvatar((ImageView) findViewById(R.id.avatar_view), talkWithType, talkWithId, talkWithName);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewById(R.id.hang_up_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hangUp();
            }
        });
        acceptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accept();
            }
        });
    }

    @Override
    protected void initReceivers() {
        super.initReceivers();
        registerReceiver(receiver, new IntentFilter(ACTION_CALL_EVENT));
    }

    protected BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (videoSessionId == null || !videoSessionId.equals(intent.getStringExtra("videoSessionId")))
                return;
            String event = intent.getStringExtra("event");
            String myId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
            if ("agree".equals(event)) {
                isTalking = true;
                acceptView.setVisibility(View.GONE);
                statusView.setText(UITools.getLocaleTextResource(R.string.call_in_progress));
            } else if ("reject".equals(event) || "end".equals(event)
                    || ("outRoom".equals(event) && myId.equals(intent.getStringExtra("userId")))) {
                getActivity().finish();
            }
        }
    };

    /** The called side takes the call: the caller learns it from the accept message. */
    protected void accept() {
        int videoUserId = Math.abs(ModuleApiManager.getAuthApi().getLoginInfo().getUserId().hashCode());
        DMessageModel msg = send(VoiceCallMessageContent.CMD_ACCEPT, null, videoUserId);
        try {
            ChatRtcApi api = ChatRtcPlugin.getChatRtcApi();
            String myId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
            if (isVideo)
                api.receiveVideoCallRepAgree(videoSessionId, msg.getMsgId(), myId, String.valueOf(videoUserId));
            else
                api.receiveVoiceCallRepAgree(videoSessionId, msg.getMsgId(), myId, String.valueOf(videoUserId));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /** Cancels, declines or ends the call on both sides. */
    protected void hangUp() {
        DMessageModel msg = send(VoiceCallMessageContent.CMD_REJECT, null, null);
        try {
            ChatRtcApi api = ChatRtcPlugin.getChatRtcApi();
            String myId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
            if (isVideo)
                api.receiveVideoCallRepReject(videoSessionId, msg.getMsgId(), myId, true);
            else
                api.receiveVoiceCallRepReject(videoSessionId, msg.getMsgId(), myId, true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        getActivity().finish();
    }

    /** Sends one call message of this session to the conversation. */
    protected DMessageModel send(int cmd, String users, Integer videoUserId) {
        JSONObject content = new JSONObject();
        try {
            content.put("cmd", cmd);
            content.put("videoSessionId", videoSessionId);
            content.put("brief", "[" + UITools.getLocaleTextResource(isVideo ? R.string.video_meeting : R.string.voice_meeting) + "]");
            if (users != null)
                content.put("users", users);
            if (videoUserId != null)
                content.put("videoUserId", videoUserId);
            if (cmd == VoiceCallMessageContent.CMD_REJECT)
                content.put("isUserClick", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DMessageModel msg = LinkMessageClient.createMsgModelStatic(talkWithCompany, talkWithId, talkWithName, talkWithType,
                isVideo ? 15 : 22, content.toString()).toDModel();
        ModuleApiManager.getMsgCenterApi().saveAndSendMessage(msg);
        return msg;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
