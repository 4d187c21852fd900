/*
 * Turns a message's content, which is a JSON object with a "contents" array, into a list of items,
 * each with text, an image, an action type and an action parameter. Single-item callers use
 * getFromMsg, and each item can be mapped to a MessageContentItemModel for display code that uses
 * the app fields.
 */
package com.quaviro.sled.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class ComplexMessageContentItemModel {

    protected String content;
    protected String img;
    protected int actionType;
    protected String actionParam;

    /**
     * A missing or null "action_type" leaves actionType at 0, which equals ACTIONTYPE_NONE.
     */
    public static final int ACTIONTYPE_NONE = 0;
    public static final int ACTIONTYPE_URL = 1;
    public static final int ACTIONTYPE_HTML = 2;
    public static final int ACTIONTYPE_APP = 3;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getActionParam() {
        return actionParam;
    }

    public void setActionParam(String actionParam) {
        this.actionParam = actionParam;
    }

    /**
     * An empty list yields a blank item instead of null, so callers always get an object; extra
     * items after the first are dropped.
     */
    public static ComplexMessageContentItemModel getFromMsg(DMessageModel msg) {
        List<ComplexMessageContentItemModel> list = getListFromMsg(msg);
        return list.isEmpty() ? new ComplexMessageContentItemModel() : list.get(0);
    }

    public static List<ComplexMessageContentItemModel> getListFromMsg(DMessageModel msg) {
        String content = msg.getContent();
        List<ComplexMessageContentItemModel> list = new ArrayList<ComplexMessageContentItemModel>();
        // The content must parse as a JSON object. Malformed text or a non-object throws here,
        // while a missing "contents" key gives null and an empty list.
        JsonArray jsonArray = new JsonParser().parse(content).getAsJsonObject().getAsJsonArray("contents");
        if (jsonArray == null)
            return list;

        int len = jsonArray.size();
        for (int i = 0; i < len; ++i) {
            ComplexMessageContentItemModel itemModel = new ComplexMessageContentItemModel();
            JsonElement json = jsonArray.get(i);
            JsonObject jsonObject = json.getAsJsonObject();
            // Keys that are absent or JSON null are skipped, leaving string fields null and
            // actionType 0. Every array entry must be an object, or getAsJsonObject throws.
            if(jsonObject.has("content") && !jsonObject.get("content").isJsonNull())
                itemModel.setContent(jsonObject.get("content").getAsString());
            if(jsonObject.has("img") && !jsonObject.get("img").isJsonNull())
                itemModel.setImg(jsonObject.get("img").getAsString());
            if(jsonObject.has("action_type") && !jsonObject.get("action_type").isJsonNull())
                itemModel.setActionType(jsonObject.get("action_type").getAsInt());
            if(jsonObject.has("action_param") && !jsonObject.get("action_param").isJsonNull())
                itemModel.setActionParam(jsonObject.get("action_param").getAsString());
            list.add(itemModel);

        }

        return list;
    }

    /**
     * content and img go to the app-specific fields of the new model; the action fields keep their
     * names.
     */
    public MessageContentItemModel convertToMessageContentItemModel () {
        MessageContentItemModel itemModel = new MessageContentItemModel();
        itemModel.setAppContent(this.content);
        itemModel.setAppImg(this.img);
        itemModel.setActionType(this.actionType);
        itemModel.setActionParam(this.actionParam);
        return itemModel;
    }
}
