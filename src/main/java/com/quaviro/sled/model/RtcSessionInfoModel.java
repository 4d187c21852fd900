/*
 * Holds the ids of a video session and its invite message, and keeps one current instance app-wide
 * as JSON in the ACache under a fixed key. Passing null to setInTimeRtcSessionInfo removes the
 * stored entry. getInTimeRtcSessionInfo returns null when nothing or an empty string is stored,
 * and otherwise parses a new object.
 */
package com.quaviro.sled.model;

import android.text.TextUtils;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.util.ACache;
import com.google.gson.extension.GsonFactory;

import java.io.Serializable;

public class RtcSessionInfoModel implements Serializable {

    /**
     * The single cache key shared by the setter and getter below.
     */
    public static final String InTimeRtcSessionInfoKey = "InTimeRtcSessionInfo";

    protected String videoSessionId;
    protected String inviteMsgId;

    public String getVideoSessionId() {
        return videoSessionId;
    }

    public void setVideoSessionId(String videoSessionId) {
        this.videoSessionId = videoSessionId;
    }

    public String getInviteMsgId() {
        return inviteMsgId;
    }

    public void setInviteMsgId(String inviteMsgId) {
        this.inviteMsgId = inviteMsgId;
    }

    public static void setInTimeRtcSessionInfo(RtcSessionInfoModel infoModel) {
        if (infoModel == null) {
            ACache.get(BaseApplication.Instance).remove(InTimeRtcSessionInfoKey);
        } else {
            String json = GsonFactory.getGson().toJson(infoModel);
            ACache.get(BaseApplication.Instance).put(InTimeRtcSessionInfoKey, json);
        }
    }

    public static RtcSessionInfoModel getInTimeRtcSessionInfo() {
        String json = ACache.get(BaseApplication.Instance).getAsString(InTimeRtcSessionInfoKey);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Each call parses a new instance, so changes to a returned object are not stored until it
        // is passed back to setInTimeRtcSessionInfo.
        return GsonFactory.getGson().fromJson(json, RtcSessionInfoModel.class);
    }
}
