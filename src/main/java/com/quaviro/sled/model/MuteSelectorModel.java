/*
 * Extends the contact selector's SelectorModel with mute data for one group member: group and user
 * identity, silence expiry values, a silent status code and a mute flag. Instances are plain
 * holders, filled through setters after one of the two superclass constructors runs. equals and
 * hashCode define identity by selector id and talk type, and equality also requires the mute flag
 * to match.
 */
package com.quaviro.sled.model;

import android.os.Build;

import androidx.annotation.RequiresApi;

import com.quaviro.contact.selector.SelectorModel;

import java.util.Objects;

public class MuteSelectorModel extends SelectorModel {
    private String groupId;

    private String userId;

    private String userName;

    private long silentExpireTime;

    private long silentExpireIn;

    private int silentStatus;

    private boolean isMute;

    public MuteSelectorModel(Object raw) {
        super(raw);
    }

    public MuteSelectorModel(String id, String name, int talkWithType) {
        super(id, name, talkWithType);
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getSilentExpireTime() {
        return silentExpireTime;
    }

    public void setSilentExpireTime(long silentExpireTime) {
        this.silentExpireTime = silentExpireTime;
    }

    public long getSilentExpireIn() {
        return silentExpireIn;
    }

    public void setSilentExpireIn(long silentExpireIn) {
        this.silentExpireIn = silentExpireIn;
    }

    public int getSilentStatus() {
        return silentStatus;
    }

    public void setSilentStatus(int silentStatus) {
        this.silentStatus = silentStatus;
    }

    public boolean isMute() {
        return isMute;
    }

    public void setMute(boolean mute) {
        isMute = mute;
    }


    @Override
    public boolean equals(Object obj) {
        // Two MuteSelectorModel objects are equal only when the mute flag, talk type and a
        // non-null id all match. Group, user and silence fields are ignored, so the same member
        // muted and unmuted compare unequal.
        if (obj instanceof MuteSelectorModel) {
            MuteSelectorModel other = (MuteSelectorModel) obj;
            return ((other.isMute == this.isMute)
                    && (other.getTalkWithType() == this.getTalkWithType())
                    && other.getId() != null
                    && other.getId().equals(getId()));
        } else {
            // Comparison against any other type is left to SelectorModel's own rule.
            return super.equals(obj);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public int hashCode() {
        // isMute is left out of the hash. Equal objects still get equal hashes, because equality
        // already requires the same talk type and id.
        return Objects.hash(getTalkWithType(), getId());
    }
}
