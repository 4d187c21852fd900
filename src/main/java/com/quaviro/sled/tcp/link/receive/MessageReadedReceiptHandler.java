/*
 * Handles the server's acknowledgement of a read instruction: it reads msg_id from the JSON in the
 * first data block and hands it to LinkMessageClient.receiveMessageReadedInstructReceipt.
 */
package com.quaviro.sled.tcp.link.receive;

import com.quaviro.sled.common.R;
import com.quaviro.sled.tcp.link.LinkMessageClient;
import com.quaviro.sled.tcp.link.MessageClient;
import com.quaviro.sled.tcp.receive.ReceivePackage;
import com.quaviro.json.JsonUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.UITools;

import org.json.JSONObject;

public class MessageReadedReceiptHandler extends BaseHandler {
    public MessageReadedReceiptHandler(MessageClient client, ReceivePackage pkg) {
        super(client, pkg);
    }

    @Override
    public void handle() throws Exception {
        String str = new String(pkg.getDataContents()[0].getData());
        JSONObject jsonObject = new JSONObject(str);
        // The client must be a LinkMessageClient, because the id is passed on through a cast.
        String msgId = JsonUtil.getString(jsonObject, "msg_id");
        LogPrint.debug("TCP", UITools.getLocaleTextResource(R.string.message_has_read_receipt) + " --> msgId:" + msgId);
        ((LinkMessageClient)client).receiveMessageReadedInstructReceipt(msgId);
    }
}
