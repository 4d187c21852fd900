/*
 * Plain data holder for one conversation matched by a search: the peer's type, id and display name
 * plus a count, which the conversation row shows as its related-message figure and passes on when
 * tapped.
 */
package com.quaviro.message.search;

public class MessageSearchChatConversationModel {
    protected int talkWithType;
    protected String talkWithId;
    protected String talkWithName;
    protected int count;

    public int getTalkWithType() {
        return talkWithType;
    }

    public void setTalkWithType(int talkWithType) {
        this.talkWithType = talkWithType;
    }

    public String getTalkWithId() {
        return talkWithId;
    }

    public void setTalkWithId(String talkWithId) {
        this.talkWithId = talkWithId;
    }

    public String getTalkWithName() {
        return talkWithName;
    }

    public void setTalkWithName(String talkWithName) {
        this.talkWithName = talkWithName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
