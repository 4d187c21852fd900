/*
 * Represents one item of a structured message whose content is a JSON object with a contents
 * array. getListFromMsg turns each array element into an item. getAppCode, getAppUrl and
 * getAppParam each parse actionParam as a JSON object on every call. Parse errors are printed and
 * give null instead of being thrown.
 */
package com.quaviro.sled.model;

import com.quaviro.json.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageContentItemModel {
    /**
     * Possible values of actionType, read from each element's action_type field.
     */
    public static final int ACTIONTYPE_NONE                 = 0;
    public static final int ACTIONTYPE_URL                  = 1;
    public static final int ACTIONTYPE_HTML                 = 2;
    public static final int ACTIONTYPE_APP                  = 3;

    public String appContent;
    public String appImg;
    public int actionType;
    public String actionParam;

    public String getAppContent() {
        return appContent;
    }

    public void setAppContent(String appContent) {
        this.appContent = appContent;
    }

    public String getAppImg() {
        return appImg;
    }

    public void setAppImg(String appImg) {
        this.appImg = appImg;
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
     * Parses the message content and adds one item per element of contents, in array order. A
     * parse error stops the loop but keeps the items already added: if the second of three
     * elements fails, the list holds one item. Content that is not valid JSON or lacks contents
     * gives an empty list, never null.
     */
    public static List<MessageContentItemModel> getListFromMsg(MessageModel msgModel) {
        String content          = msgModel.getContent();
        List<MessageContentItemModel> appList = new ArrayList<MessageContentItemModel>();

        try {
            JSONObject contentJson = new JSONObject(content);
            JSONArray contentsJon      = contentJson.getJSONArray("contents");
            for (int i = 0; i < contentsJon.length(); i++) {
                MessageContentItemModel formatBean = new MessageContentItemModel();
                JSONObject appJson = contentsJon.getJSONObject(i);
                // The content text is trimmed when present; a missing content key leaves it null.
                formatBean.setAppContent(appJson.has("content") ? appJson.getString("content").trim() : null);
                formatBean.setAppImg(JsonUtil.getString(appJson, "img"));
                formatBean.setActionType(JsonUtil.getInteger(appJson, "action_type"));
                formatBean.setActionParam(JsonUtil.getString(appJson, "action_param"));
                appList.add(formatBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appList;
    }

    /**
     * Returns null when actionParam is not a JSON object or has no appCode; getAppUrl follows the
     * same rule for appUrl.
     */
    public String getAppCode() {
        String appCode = null;
        try {
            String paramString = getActionParam();
            JSONObject contentJson = new JSONObject(paramString);
            appCode = contentJson.getString("appCode");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appCode;
    }

    public String getAppUrl() {
        String appUrl = null;
        try {
            String paramString = getActionParam();
            JSONObject contentJson = new JSONObject(paramString);
            appUrl = contentJson.getString("appUrl");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appUrl;
    }

    /**
     * On any failure this returns null, not an empty map, so callers must check the result before
     * using it.
     */
    public HashMap<String, String> getAppParam() {
        HashMap<String, String> appParams = null;
        try {
            String paramString = getActionParam();
            JSONObject contentJson = new JSONObject(paramString);
            JSONObject appParamsJsonObject = contentJson.getJSONObject("params");
            appParams = JsonUtil.jsonToMap(appParamsJsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return appParams;
    }
}
