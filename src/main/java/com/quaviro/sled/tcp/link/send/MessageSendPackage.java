/*
 * Wraps a chat message model as a type 3 packet. The JSON body is built lazily from the model's
 * send JSON, with the content Base64-encoded. It is cached in cacheDataContents until a retry
 * clears it. Any retry (a try count above 0) or an actual stream write flags the model as a
 * resend. Up to 5 tries are allowed, unlimited after a reset when the model needs retry, and
 * addresses containing "@" retry once a minute.
 */
package com.quaviro.sled.tcp.link.send;

import android.text.TextUtils;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.tcp.DataContent;
import com.quaviro.sled.tcp.link.receive.MessageReceiptModel;
import com.quaviro.sled.tcp.send.SendPackage;
import com.quaviro.sled.util.Base64Util;
import com.quaviro.utils.LogPrint;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageSendPackage extends SendPackage {

    protected BaseMessageModel msgModel;
    protected DataContent[] cacheDataContents;
    protected MessageReceiptModel receiptModel;

    public MessageSendPackage(BaseMessageModel msgModel) throws JSONException {
        super((byte) 3, (byte) 0);
        setMaxTryCount(5); //最多尝试5次
        this.msgModel = msgModel;
        setIntervalTimeForInterconnect();
    }

    @Override
    public void setTryCount(int timeCount) throws Exception {
        super.setTryCount(timeCount);
        // Clearing the cache makes the next getDataContents rebuild the body from the model, which
        // has just been flagged as a resend.
        if (timeCount > 0) {
            msgModel.setResend(true);
            cacheDataContents = null;
        }
    }

    public BaseMessageModel getMsgModel() {
        return msgModel;
    }

    protected void refreshDataContents() throws JSONException {
        JSONObject json = new JSONObject(msgModel.getSendJson());
        // The content (the encrypted one when the message was encrypted) is Base64-encoded inside the send JSON; null content becomes "".
        json.put("content", msgModel.getContent() == null ? "" : Base64Util.ests(TextUtils.isEmpty(msgModel.getEncryptedContent()) ? msgModel.getContent() : msgModel.getEncryptedContent()));
        setDataContent(json.toString());
    }

    public MessageReceiptModel getReceiptModel() {
        return receiptModel;
    }

    public void setReceiptModel(MessageReceiptModel receiptModel) {
        this.receiptModel = receiptModel;
    }

    @Override
    public byte[] pack() throws Exception {
        if (ATCompileUtil.LOG_PRINT_ENABLED) {
            LogPrint.debug("TCP", "发送消息 -> " + msgModel.getSendJson());
        }
        return super.pack();
    }

    @Override
    public DataContent[] getDataContents() throws Exception {
        // Null means the body was never built or a retry cleared it. refreshDataContents stores
        // the body through setDataContent, and the base getDataContents then returns it for
        // caching.
        if (cacheDataContents == null) {
            refreshDataContents();
            cacheDataContents = super.getDataContents();
        }
        return cacheDataContents;
    }

    protected void setIntervalTimeForInterconnect() {
        //是互联企业通讯录的就设置1分钟
        if (msgModel.getToId().contains("@")) {
            // 1000 * 60 = 60000 ms. Other addresses keep the interval the base class holds.
            this.tryInterval = 1000 * 60;
        }
    }

    @Override
    public void reset() throws Exception{
        super.reset();
        if (msgModel.isNeedRetry())
            setMaxTryCount(Integer.MAX_VALUE);
        setIntervalTimeForInterconnect();
    }

    @Override
    protected void afterOutStreamWrite() {
        super.afterOutStreamWrite();
        msgModel.setResend(true);
    }
}
