/*
 * Parses a forwarded chat record from JSON. It keeps the raw string, reads either a "title" or the
 * talk type with the from and to names, and tags each entry in "msgs" with a contentType chosen
 * from its msg_type. It then maps the array into UnityCollectionModel objects with Gson. getTitle,
 * getMsgTexts and the mail info read those parsed fields, so parseContentString must run first.
 */
package com.quaviro.sled.model.message;

import android.text.TextUtils;
import android.util.Pair;

import com.quaviro.sled.common.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.sled.util.UITools;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.extension.GsonFactory;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CombineForwardMessageContent extends MessageContent {
    protected int talkWithType;
    protected String title;
    protected String fromName;
    protected String toName;
    protected List<UnityCollectionModel> collectionModels;
    protected String content;

    public CombineForwardMessageContent() {
    }

    public CombineForwardMessageContent(DMessageModel msgEntity) {
        super(msgEntity);
    }

    @Override
    public void parseContentString(String content) {
        this.content = content;
        JsonObject contentJson = new JsonParser().parse(content).getAsJsonObject();
        // When "title" is present, talk_with_type and the names are not read and talkWithType
        // stays 0.
        if (contentJson.has("title"))
            title = contentJson.get("title").getAsString();
        else {
            // Without a title, talk_with_type is required: a missing member makes get return null
            // and getAsInt throw.
            talkWithType = contentJson.get("talk_with_type").getAsInt();
            fromName = contentJson.has("from_name") ? contentJson.get("from_name").getAsString() : null;
            toName = contentJson.has("to_name") ? contentJson.get("to_name").getAsString() : null;
        }
        // "msgs" and each entry's msg_type and content are required in the same way.
        JsonArray msgs = contentJson.get("msgs").getAsJsonArray();
        int len = msgs.size();
        for (int i = 0; i < len; i++) {
            JsonObject msg = msgs.get(i).getAsJsonObject();
            int msgType = msg.get("msg_type").getAsInt();
            String msgContent =msg.get("content").getAsString();
            // -1 marks a msg_type that no case below maps.
            int contentType = -1;
            switch (msgType){
                case  1:
                    contentType = 1;
                    break;
                case  2:
                    contentType = 3;
                    break;
                case  3:
                    contentType = 6;
                    break;
                case  6:
                    contentType = 2;
                    break;
                case  10:
                    contentType = 5;
                    break;
                case  5://语音
                case  23://语音
                    contentType = 4;
                    break;
                case  14://多图
                    contentType = 7;
                    break;
                case  11:
                    contentType = 101;
                    break;
                case  7://定位
                    contentType = 10;
                    break;
                case 96://天气预报
                    contentType = 9;
                    break;
                case 24://视频
                    contentType = 11;
                    break;
            }
            // An unmapped type such as 99 is shown as contentType 1, with its content replaced by
            // a notice ending in ":99".
            if (contentType == -1) {
                contentType = 1;
                msgContent = "不支持预览该消息:" + msgType;
                // The notice is written into the JSON entry so the deserialized model carries it
                // instead of the original content.
                msg.addProperty("content",msgContent);
            }
            // Each entry in msgs is changed in place before the array is deserialized below.
            msg.addProperty("contentType",contentType);
        }
        collectionModels = GsonFactory.getGson().fromJson(msgs,
                new TypeToken<List<UnityCollectionModel>>() {
                }.getType());
    }

    @Override
    public String toContentString() {
        // Returns the original input, not the JSON rewritten with contentType and notices.
        return content;
    }

    @Override
    public String getBrief() {
        return String.format("[%s]", UITools.getString(R.string.chat_history));
    }

    public String getTitle() {
        String title = this.title;
        // An empty title falls back by talk type, and a title-bearing record with an empty title
        // uses the default because talkWithType is 0. For type 1 the names may be null when absent
        // from the JSON.
        if (TextUtils.isEmpty(title))
            switch (talkWithType) {
                case 1: //p2p,  由userA和userB的聊天记录
                    title = UITools.getString(R.string.chat_history_for_a_and_b,
                            fromName, toName);
                    break;
                case 2://group
                case 4://discussion
                    title = UITools.getString(R.string.group_chat_history);
                    break;
                default:
                    title = UITools.getString(R.string.chat_history);

            }
        return title;
    }

    /**
     * Produces one line per forwarded entry, in order, from each model's keyword.
     */
    public String getMsgTexts() {
        List<String> texts = new ArrayList<>();
        for (UnityCollectionModel collectionModel :
                getCollectionModels()) {
            String text = collectionModel.getKeyword();
            texts.add(text);
        }
        return ArrayUtil.join(texts, "\n");
    }

    public List<UnityCollectionModel> getCollectionModels() {
        return collectionModels;
    }

    @Override
    public Pair<String, List<File>> getShareToMailInfo() {
        String title =  getTitle();
        // Sends only the bracketed title as mail text, with no attachments.
        return new Pair<>("[" + title + "]", null);
    }
}
