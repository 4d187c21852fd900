/*
 * Processes the server's send receipt for an outgoing message. The JSON in the first data block
 * becomes a MessageReceiptModel, which is matched by msg_id to the sent MessageSendPackage. The
 * package then gets the receipt, the message takes the receipt time as its send time, and the
 * client is told of success or failure. For private chats, a type 0 receipt on a visible message
 * feeds a generated message back through receiveMessage, and a type 1 receipt reporting the peer
 * offline triggers offLine.
 */
package com.quaviro.sled.tcp.link.receive;

import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.tcp.link.MessageClient;
import com.quaviro.sled.tcp.link.send.MessageSendPackage;
import com.quaviro.sled.tcp.receive.ReceivePackage;
import com.quaviro.json.JsonUtil;
import com.quaviro.utils.LogPrint;

import org.json.JSONObject;

public class MessageReceiptHandler extends BaseHandler {
    public MessageReceiptHandler(MessageClient client, ReceivePackage pkg) {
        super(client, pkg);
    }

    @Override
    public void handle() throws Exception {
        String str = new String(pkg.getDataContents()[0].getData());
        LogPrint.debug("TCP", "消息发送成功回执" + str);
        JSONObject json = new JSONObject(str);
        MessageReceiptModel node = new MessageReceiptModel();
        node.type = JsonUtil.getInteger(json, "type");
        // online and success default to true when absent, so a bare receipt counts as an online,
        // successful send.
        node.online = JsonUtil.getBoolean(json, "online", true);
        node.content = JsonUtil.getString(json, "content");
        node.msgId = JsonUtil.getString(json, "msg_id");
        node.success = JsonUtil.getBoolean(json, "success", true);
        node.time = JsonUtil.getLong(json, "time");
        node.setErrorCode(JsonUtil.getString(json, "errorCode"));
        int type = node.getType();
        // Receipts of any other type are ignored.
        if (type == 0 || type == 1 || type == 2 || type == 3) {
            // This local pkg shadows the inherited received package; an unknown msg_id yields
            // null, and the receipt is dropped.
            MessageSendPackage pkg = client.findPackageByMsgId(node.getMsgId());
            if(pkg != null){
                pkg.setReceiptModel(node);
                BaseMessageModel msg = pkg.getMsgModel();
                msg.setSendTime(node.getTime());
                if (node.isSuccess()) {
                    client.sendSuccess(pkg);
                    client.sendedResult(msg, BaseMessageModel.MSG_SEND_STATUS_SUCCESS);
                } else {
                    client.sendFail(pkg);
                    client.sendedResult(msg, BaseMessageModel.MSG_SEND_STATUS_FAIL);
                }
                if (node.getType() == 0 && msg.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_PRIVATE && msg.getIsVisible()) {
                    BaseMessageModel msgCtr = client.generateUnregistMsg(msg);
                    client.receiveMessage(msgCtr);
                }else if(node.getType() == 1 && !node.isOnline() && msg.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_PRIVATE){
                    LogPrint.debug("TCP", "isOnLine: "+node.isOnline());
                    client.offLine(msg);
                }
            }
        }
    }
}
