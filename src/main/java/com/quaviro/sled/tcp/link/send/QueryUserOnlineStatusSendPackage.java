/*
 * Asks which of the given users are online, as a type 0x18 packet tagged with a fresh UUID.
 * UserOnlineStatusHandler matches the reply's packetId against getPackageId and stores the online
 * ids through setResult.
 */
package com.quaviro.sled.tcp.link.send;

import com.quaviro.sled.tcp.send.SendPackage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.UUID;

public class QueryUserOnlineStatusSendPackage extends SendPackage {
    protected String packageId;
    protected List<String> result;

    public QueryUserOnlineStatusSendPackage(String... userIds) {
        super((byte) 0x18, (byte) 0x00);
        this.packageId = UUID.randomUUID().toString();
        setDataContent(createContent(this.packageId, userIds));
    }

    public String getPackageId() {
        return packageId;
    }

    public List<String> getResult() {
        return result;
    }

    public void setResult(List<String> result) {
        this.result = result;
    }

    /**
     * The key on the wire is packetId even though the field is packageId. With no user ids, the
     * userId array is sent empty.
     */
    protected static String createContent(String packageId, String... userIds) {
        JsonArray jsonArray = new JsonArray();
        for (String userId : userIds) {
            jsonArray.add(userId);
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("packetId", packageId);
        jsonObject.add("userId", jsonArray);
        return jsonObject.toString();
    }
}
