package com.quaviro.sled.tcp.link.send;

import com.quaviro.sled.tcp.send.SendPackage;
import com.google.gson.JsonObject;

/**
 * Asks the server for a user's work status; the answer (command 23) completes this package.
 */
public class QueryUserWorkStatusSendPackage extends SendPackage {
    protected String userId;

    public QueryUserWorkStatusSendPackage(String userId) {
        super((byte) 22, (byte) 0x00);
        this.userId = userId;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userId", userId);
        setDataContent(jsonObject.toString());
    }

    public String getUserId() {
        return userId;
    }
}
