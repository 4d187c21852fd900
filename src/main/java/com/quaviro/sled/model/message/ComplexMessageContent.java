/*
 * Keeps a composite message as a parsed JSON object. Its "brief" and "type" members serve as
 * summary and kind. For mail it flattens the "contents" array into plain text lines.
 */
package com.quaviro.sled.model.message;

import android.text.TextUtils;
import android.util.Pair;

import com.quaviro.sled.model.DMessageModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.List;

public class ComplexMessageContent extends MessageContent {
    protected JsonObject contentJson;

    public ComplexMessageContent() {
    }

    public ComplexMessageContent(DMessageModel msgEntity) {
        super(msgEntity);
    }

    @Override
    public void parseContentString(String content) {
        contentJson = new JsonParser().parse(content).getAsJsonObject();
    }

    @Override
    public String toContentString() {
        return contentJson.toString();
    }

    @Override
    public String getBrief() {
        // getBrief requires "brief", and getType requires "type", as numbers or strings that getAs
        // can read.
        return contentJson.get("brief").getAsString();
    }

    public int getType() {
        return contentJson.get("type").getAsInt();
    }

    public JsonObject getContentJson() {
        return contentJson;
    }

    @Override
    public Pair<String, List<File>> getShareToMailInfo() {
        StringBuilder stringBuilder = new StringBuilder();
        // Any failure outside the inner tries, such as a missing "contents" or "action_type",
        // stops the loop and returns the text built so far.
        try {
            JsonArray jsonArray = contentJson.getAsJsonArray("contents");
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                // Only entries with action_type 1 and a content member contribute content text.
                if (jsonObject.get("action_type").getAsInt() == 1 && jsonObject.has("content")) {
                    boolean hasException = true;
                    try {
                        // getAsString throws when content is an object, which switches to the
                        // title and brief fallback below.
                        stringBuilder.append(jsonObject.get("content").getAsString());
                        stringBuilder.append("\r\n");
                        hasException = false;
                    } catch (Exception e) {
                        hasException = true;
                        e.printStackTrace();
                    }
                    if (hasException) {
                        try {
                            JsonObject contentObject = jsonObject.get("content").getAsJsonObject();
                            stringBuilder.append(contentObject.get("title").getAsString());
                            stringBuilder.append("\r\n");
                            stringBuilder.append(contentObject.get("brief").getAsString());
                            stringBuilder.append("\r\n");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (jsonObject.has("action_param")) {
                    // Only http or https action_param strings are added, on their own line.
                    String actionParams = jsonObject.get("action_param").getAsString();
                    if (!TextUtils.isEmpty(actionParams)
                            && (actionParams.startsWith("https://")
                            || actionParams.startsWith("http://"))) {
                        stringBuilder.append(actionParams);
                        stringBuilder.append("\r\n");
                    }
                }

                // With more than one entry, each one is followed by a blank line. Two action_type
                // 1 entries with contents A and B give "A\r\n\r\nB\r\n\r\n".
                if (jsonArray.size() > 1) {
                    stringBuilder.append("\r\n");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Pair<>(stringBuilder.toString(), null);
    }
}
