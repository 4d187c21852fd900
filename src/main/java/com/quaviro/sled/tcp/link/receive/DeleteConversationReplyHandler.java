/*
 * Handles the server's reply to a delete-conversation request. It reads the conversation id and
 * last send time from the first data block, then gives LinkMessageClient.removeAfterReply a
 * predicate that matches the original DeleteConversationSendPackage.
 */
package com.quaviro.sled.tcp.link.receive;

import com.quaviro.sled.tcp.link.LinkMessageClient;
import com.quaviro.sled.tcp.link.MessageClient;
import com.quaviro.sled.tcp.link.send.DeleteConversationSendPackage;
import com.quaviro.sled.tcp.receive.ReceivePackage;
import com.quaviro.sled.tcp.send.SendPackage;
import com.quaviro.json.JsonUtil;
import com.quaviro.sled.util.Method;

import org.json.JSONObject;

public class DeleteConversationReplyHandler  extends BaseHandler  {
    public DeleteConversationReplyHandler(MessageClient client, ReceivePackage pkg) {
        super(client, pkg);
    }

    @Override
    public void handle() throws Exception {

        String str = new String(pkg.getDataContents()[0].getData());
        JSONObject content = new JSONObject(str);

        final String conversationId = content.getString("conversationId");
        // A missing lastSendTime defaults to 0, which then matches only a request that was sent
        // with 0.
        final long lastSendTime = JsonUtil.getLong(content, "lastSendTime", Long.valueOf(0L));

        // The client must be a LinkMessageClient; any other MessageClient throws
        // ClassCastException here.
        LinkMessageClient linkMessageClient = (LinkMessageClient) client;
        linkMessageClient.removeAfterReply(new Method.Func1<SendPackage, Boolean>() {

            @Override
            public Boolean invoke(SendPackage p) {
                if (!(p instanceof DeleteConversationSendPackage))
                    return false;
                DeleteConversationSendPackage dPkg = (DeleteConversationSendPackage) p;
                // Both the id and the exact time must match, so a reply to an older delete of the
                // same conversation leaves newer requests alone.
                if (conversationId.equals(dPkg.getConversationId()) && lastSendTime == dPkg.getLastSendTime())
                    return true;
                return false;
            }
        });
    }
}
