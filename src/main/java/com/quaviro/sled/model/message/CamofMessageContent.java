/*
 * Wraps another message carried inside this one. It keeps the given string for write-back and
 * rebuilds an inner DMessageModel whose keyword serves as the brief.
 */
package com.quaviro.sled.model.message;

import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Base64Util;
import com.google.gson.Gson;
import com.google.gson.extension.GsonFactory;

public class CamofMessageContent extends MessageContent {
    protected String         rawJsonString;
    protected DMessageModel  innerMsg;

    public CamofMessageContent() {
    }

    public CamofMessageContent(DMessageModel msgEntity){
        super(msgEntity);
    }

    @Override
    public void parseContentString(String content) {
        rawJsonString = content;
        Gson gson = GsonFactory.getGson();
        // The inner message is read from the owning msgEntity's content, not from the content
        // argument, which is only kept raw.
        innerMsg = gson.fromJson(msgEntity.getContent(),
                DMessageModel.class);
        // The content is replaced through Base64Util.dests before the keyword is built, so the
        // keyword is computed from the replaced content.
        innerMsg.setContent(Base64Util.dests(innerMsg.getContent()));
        innerMsg.initTalkWith(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
        innerMsg.initHistory();
        // getBrief returns this keyword, so parseContentString must run before getBrief.
        innerMsg.setKeyword(MessageModel.generateKeyword(innerMsg.toAAModel(), ModuleApiManager.getAuthApi().getLoginInfo().getUserId()));
    }

    @Override
    public String toContentString() {
        return rawJsonString;
    }

    @Override
    public String getBrief() {
        return innerMsg.getKeyword();
    }

    public DMessageModel getInnerMsg() {
        return innerMsg;
    }
}
