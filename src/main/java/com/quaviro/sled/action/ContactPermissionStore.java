/*
 * Per-user storage for contact permission data, keyed by the logged-in user id.
 * getContactPermissionStore returns a private SharedPreferences named with the prefix plus the
 * user id, for example "times_contact_permission42" for user "42", and null when nobody is logged
 * in. saveContactPermission returns false when nobody is logged in. Otherwise it hands the orgs
 * and users to SharedPrefManager.setContactPermission under that user id and returns true.
 */
package com.quaviro.sled.action;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaviro.sled.bean.ContactResultBean;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.SharedPrefManager;
import com.google.gson.Gson;

public class ContactPermissionStore {
    private static final String PREF_NAME_CONTACTPERMISSION = "times_contact_permission";
    private static final String TAG = "ContactPermissionStore";

    public SharedPreferences getContactPermissionStore(Context context) {

        if (ModuleApiManager.getAuthApi().getLoginInfo() == null)
            return null;

        String userLoginId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
        String prefName = PREF_NAME_CONTACTPERMISSION + userLoginId;
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public boolean saveContactPermission(Context context, ContactResultBean contacts) {

        if (ModuleApiManager.getAuthApi().getLoginInfo() == null)
            return false;
        Gson gson = new Gson();
        String json = gson.toJson(contacts);
        String userLoginId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
        SharedPrefManager.getInstance(context).setContactPermission(userLoginId,contacts.getOrgs(),contacts.getUsers());
        return true;
    }

    public ContactResultBean getScheduleUpdateIds(Context context) {
        return null;
    }

}
