/*
 * Base for typed message bodies bound to a DMessageModel. The entity constructor parses the stored
 * content string into subclass fields. Hooks default to no extra work: isPrepareSend returns true,
 * doPrepare and the callbacks do nothing, and encrypt and decrypt return the plain content string.
 */
package com.quaviro.sled.model.message;

import android.text.TextUtils;
import android.util.Pair;

import com.quaviro.sled.model.DMessageModel;

import java.io.File;
import java.util.List;

public abstract class MessageContent {
    /**
     * Stays null with the no-argument constructor, so any method that reads it needs an entity
     * first.
     */
    protected DMessageModel msgEntity;

    public MessageContent() {

    }

    /**
     * parseContentString runs inside this super constructor, before subclass field initializers
     * run. A serialized subclass field given an initializer would therefore overwrite the parsed
     * value.
     */
    public MessageContent(DMessageModel msgEntity) {
        this.msgEntity = msgEntity;
        if(!TextUtils.isEmpty(msgEntity.getContent()))
            this.parseContentString(msgEntity.getContent());
    }

    //解析消息体
    public abstract void parseContentString(String content);

    //将MessageContent转为content string
    public abstract String toContentString();

    public String getBrief() {
        return msgEntity.getContent();
    }

    /**
     * Defaults to the brief text.
     */
    public String getMsgKeyword() {
        return getBrief();
    }

    //是否有需要准备发送的，比如上传文件
    public boolean isPrepareSend() {
        return true;
    }

    //处理需要再发送前做的事情
    public void doPrepare() throws Throwable {

    }


    public String encrypt() throws Throwable {
        return toContentString();
    }

    public String decrypt() throws Exception {
        return toContentString();
    }

    public void onCancel() {

    }

    /**
     * 当转发给邮件时，邮件的标题或正文，以及可能存在的附件
     */
    public Pair<String, List<File>> getShareToMailInfo() {
        // No attachments by default; the file list is null rather than empty.
        return new Pair<String, List<File>>(getMsgKeyword(), null);
    }

    public void onMessageSendSuccess() {

    }

    public void onMessageSendFail() {

    }
}
