/*
 * Video-call signalling content. cmd names the action, numbered from 0 (invite) to 10 (end), and
 * videoSessionId names the call. The other fields carry the brief, user settings, comma-separated
 * user lists and a target user. The @Expose fields round-trip as JSON under their Java names
 * through GsonFill and the expose-only Gson.
 */
package com.quaviro.sled.model.message;

import com.quaviro.sled.common.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.util.UITools;
import com.google.gson.annotations.Expose;
import com.google.gson.extension.GsonFactory;
import com.google.gson.extension.GsonFill;

public class VideoCallMessageContent extends MessageContent {
    public final static int CMD_INVITE = 0;
    public final static int CMD_ACCEPT = 1;
    public final static int CMD_REJECT = 2;
    public final static int CMD_FORCE_MUTE = 3;
    public final static int CMD_FORCE_JUST_LOOK = 4;
    public final static int CMD_OUT_ROOM = 5;
    /***
     * 取消强制静音
     */
    public final static int CMD_CANCEL_FORCE_MUTE = 6;
    /***
     * 取消只看我
     */
    public final static int CMD_CANCEL_FORCE_JUST_LOOK = 7;
    /***
     * 视频流控制
     */
    public final static int CMD_SET_CAMERA_OPEN = 8;
    /***
     * 音频流控制
     */
    public final static int CMD_SET_SPEAK_OPEN = 9;

    public final static int CMD_END = 10;

    /**
     * A primitive int, so on a new instance content without a cmd key leaves it at 0, which is
     * CMD_INVITE.
     */
    @Expose
    protected int cmd;

    @Expose
    protected String videoSessionId;

    @Expose
    protected String brief;

    /**
     * 用户设置参数，内容包括：cameraEnable、screenScale、speakEnable、videoScale
     */
    @Expose
    protected String params;

    /**
     * 以逗号分隔的当前会议用户列表
     */
    @Expose
    protected String users;

    /**
     * 此次命令增加的用户，以逗号分隔
     */
    @Expose
    protected String addedUsers;

    /**
     * 指定的用户信息
     */
    @Expose
    protected Integer videoUserId;

    public VideoCallMessageContent() {
    }

    public VideoCallMessageContent(DMessageModel msgEntity) {
        super(msgEntity);
    }

    @Override
    public void parseContentString(String content) {
        GsonFill.fill(GsonFactory.createGsonBuilderWithExpose(), content, this);
    }

    @Override
    public String toContentString() {
        return GsonFactory.getExposeGson().toJson(this);
    }

    @Override
    public String getBrief() {
        // Returns the stored brief, which is null unless it was set or present in the parsed
        // content.
        return brief;
    }

    @Override
    public String getMsgKeyword() {
        // Returns the same bracketed video-meeting label for every cmd, independent of brief.
        return "[" + UITools.getString(R.string.video_meeting) + "]";
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public String getVideoSessionId() {
        return videoSessionId;
    }

    public void setVideoSessionId(String videoSessionId) {
        this.videoSessionId = videoSessionId;
    }

    public void setBrief(String brief){
        this.brief = brief;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getUsers() {
        return users;
    }

    public void setUsers(String users) {
        this.users = users;
    }

    public String getAddedUsers() {
        return addedUsers;
    }

    public void setAddedUsers(String addedUsers) {
        this.addedUsers = addedUsers;
    }

    public Integer getVideoUserId() {
        return videoUserId;
    }

    public void setVideoUserId(Integer videoUserId) {
        this.videoUserId = videoUserId;
    }
}
