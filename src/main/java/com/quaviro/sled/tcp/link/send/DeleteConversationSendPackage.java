/*
 * Asks the server to delete a conversation up to a given send time, as a packet of type 0x69. It
 * takes unlimited retries and a random id from EnsureSuccessSendPackage.
 */
package com.quaviro.sled.tcp.link.send;

import java.io.Serializable;

import org.json.JSONObject;

public class DeleteConversationSendPackage extends EnsureSuccessSendPackage implements Serializable {
    protected DeleteConversationSendPackage() {
        super((byte) 0x69, (byte) 0x00);
    }

    public DeleteConversationSendPackage(String conversationId, long lastSendTime) {
        this();
        this.conversationId = conversationId;
        this.lastSendTime = lastSendTime;
    }

    private static final long serialVersionUID = -4794468452561876494L;
    protected String conversationId;
    protected long lastSendTime;

    @Override
    public byte[] pack() throws Exception {
        // The JSON body is rebuilt from the fields on every pack call. So it always carries the
        // current conversationId and lastSendTime before the base class serialises the packet.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("conversationId", this.conversationId);
        jsonObject.put("lastSendTime", this.lastSendTime);
        setDataContent(jsonObject.toString());

        return super.pack();
    }

    public String getConversationId() {
        return conversationId;
    }

    public long getLastSendTime() {
        return lastSendTime;
    }
}
