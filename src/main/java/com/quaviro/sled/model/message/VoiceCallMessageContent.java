/*
 * Carries a voice-meeting signalling message: a command code plus session id, user lists,
 * parameters and a video user id. All the exposed fields are read from and written to a JSON
 * content string through the expose-aware Gson helpers. parseContentString parses into this
 * existing instance and toContentString writes it back out, so only @Expose fields take part. The
 * preview text is whatever brief was stored, while the search keyword is the localized
 * voice-meeting label.
 */
package com.quaviro.sled.model.message;

import com.quaviro.sled.common.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.util.UITools;
import com.google.gson.annotations.Expose;
import com.google.gson.extension.GsonFactory;
import com.google.gson.extension.GsonFill;

public class VoiceCallMessageContent extends MessageContent {

    @Expose
    protected String brief;

    /**
     * Holds one of the CMD_ constants below, whose values are sparse: 0 to 3, 5, 6, 9 and 10. On a
     * fresh instance a cmd absent from the JSON stays 0, which reads as CMD_INVITE.
     */
    @Expose
    protected int cmd;

    @Expose
    protected String videoSessionId;

    @Expose
    protected String users;

    @Expose
    protected String addedUsers;

    @Expose
    protected String params;

    /**
     * Boxed, so unlike cmd it can stay null when the content does not include it.
     */
    @Expose
    protected Integer videoUserId;

    //invite
    public static final int CMD_INVITE = 0;

    //accept
    public static final int CMD_ACCEPT = 1;

    //reject
    public static final int CMD_REJECT = 2;

    //force mute（closeMic）
    public static final int CMD_FORCE_MUTE = 3;

    //out room
    public static final int CMD_OUT_ROOM = 5;

    //cancel force mute
    public static final int CMD_CANCEL_FORCE_MUTE = 6;

    //flag change
    public static final int CMD_SET_SPEAK_OPEN = 9;

    //end talking
    public static final int CMD_END = 10;

    public VoiceCallMessageContent() {
    }

    public VoiceCallMessageContent(DMessageModel msgEntity) {
        super(msgEntity);
    }

    @Override
    public void parseContentString(String content) {
        // Parses the JSON into this instance instead of returning a new object, using a builder
        // that honours @Expose.
        GsonFill.fill(GsonFactory.createGsonBuilderWithExpose(), content, this);
    }

    @Override
    public String toContentString() {
        // Serializes with the expose-only Gson, so fields without @Expose are left out of the
        // content string.
        return GsonFactory.getExposeGson().toJson(this);
    }

    @Override
    public String getBrief(){
        // Returns the stored brief as is, which is null when none was set or parsed.
        return brief;
    }

    @Override
    public String getMsgKeyword(){
        return "[" + UITools.getString(R.string.voice_meeting) + "]";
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

    public void setVideoSessionId(String sessionId) {
        this.videoSessionId = sessionId;
    }

    public void setBrief(String brief) { this.brief = brief; }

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
