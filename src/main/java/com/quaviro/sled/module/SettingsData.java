/*
 * Builds a two-key JSON settings string from thumb and review and hands it, together with the
 * user, to the contact API's initSettings. Both methods build the same payload and return false
 * only when JSONObject.put throws, otherwise true once initSettings returns.
 */
package com.quaviro.sled.module;

import com.quaviro.sled.model.DUserModel;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsData {

    public static boolean setCommentData(DUserModel aUser, int thumb, int review) {
        JSONObject object = new JSONObject();
        try {
            // thumb goes under the mention key and review under the comment key. Both are stored
            // as plain ints, exactly as passed in.
            object.put("IsReceiveMentionMeBlogMsg", thumb);
            object.put("IsReceiveCommentMeBlogMsg", review);
            ModuleApiManager.getContactApi().initSettings(aUser, object.toString());
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
    public static boolean setAPeopleData(DUserModel aUser, int thumb, int review) {
        JSONObject object = new JSONObject();
        try {
            object.put("IsReceiveMentionMeBlogMsg", thumb);
            object.put("IsReceiveCommentMeBlogMsg", review);
            ModuleApiManager.getContactApi().initSettings(aUser, object.toString());
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
