/*
 * Decides whether the logged-in user may see an organization's contacts, using a per-user
 * permission map from shared preferences that has the keys "userIds" and "orgIds".
 * isHavaContactPermission loads that map, walks the organization's ancestor chain and grants
 * access when the organization or any ancestor appears in "orgIds". It caches the answer in
 * haveContactPermission and the public user ids in publicUserIds. isHaveOrgContactPermission and
 * isHavePersonPermission reuse this cache, and filterUser needs it to be filled first.
 */
package com.quaviro.sled.business;

import android.text.TextUtils;
import android.util.Log;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.SharedPrefManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContactsPermissionUtil {
    private static final String TAG = "ContactsPermissionUtil";
    /**
     * Map read for the current login user id; only its "userIds" and "orgIds" lists are read.
     */
    protected Map<String, List<String>> contactPermission = null;
    /**
     * Null means not yet computed; isHaveOrgContactPermission runs the full check only while this
     * is null.
     */
    private Boolean haveContactPermission = null;
    /**
     * Users who stay visible without organization permission, taken from the map's "userIds" list.
     */
    private List<String> publicUserIds = null;

    public boolean isHavaContactPermission(String mOrgId){
        String userLoginId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
        contactPermission = SharedPrefManager.getInstance(BaseApplication.Instance).getContactPermission(userLoginId);
        Log.i(TAG, "#LoadLocalUserByOrgIdProvider mOrgId = "+mOrgId+" and permission = "+new Gson().toJson(contactPermission));
        if(contactPermission != null){
            publicUserIds = contactPermission.get("userIds");
            List<String> orgIds = contactPermission.get("orgIds");
            // Holds the organization and its ancestors, root first; it is empty when the
            // organization is not found, so nothing can match.
            List<String> parentIds = getOrgnizationContactsPermission(mOrgId);
            if(orgIds != null){
                // Example: with orgIds ["a"] and an org c whose chain is ["a","b","c"], the first
                // parent matches, so access to any descendant of a is granted.
                for(String oid : orgIds){
                    for(String parentId : parentIds){
                        Log.i(TAG, "#LoadLocalUserByOrgIdProvider mOrgId = "+mOrgId+" and parentId = "+parentId+" and oid = "+oid);
                        if(parentId.equals(oid)){
                            haveContactPermission = true;
                            break;
                        }
                    }
                    // The inner break only leaves the parent loop, so this stops the outer loop
                    // once a match is found.
                    if(haveContactPermission != null && haveContactPermission){
                        break;
                    }
                }
            }
        }
        // Turns null (no map, no "orgIds" or no match) into false, so the cached field is never
        // null after this call.
        haveContactPermission = haveContactPermission ==null?false:haveContactPermission;
        return haveContactPermission;
    }

    public boolean isHaveOrgContactPermission(String orgId){
        if(haveContactPermission == null){
            // Runs only on the first call; later calls return the cached answer even if they pass
            // a different orgId.
            isHavaContactPermission(orgId);
        }
        return haveContactPermission == null? false : haveContactPermission;
    }

    public List<DUserModel> filterUser(List<DUserModel> users){
        Log.i(TAG, "#loadData haveContactPermission = "+haveContactPermission);
        // Unboxes the cached Boolean, so a permission check must have run first or this throws.
        if(!haveContactPermission){
            List<DUserModel> newUsers = new ArrayList<>();
            // Without public ids, a denied user gets an empty list.
            if(publicUserIds != null && !publicUserIds.isEmpty()){
                for(DUserModel user : users){
                    for(String userId : publicUserIds){
                        // A user id listed twice in publicUserIds adds the same user twice.
                        if(userId.equals(user.getUserId())){
                            newUsers.add(user);
                        }
                    }
                }
            }
            users = newUsers;
        }
        return users;
    }

    public boolean isHavePersonPermission(String userOrgId, String userId, boolean isFriend){
        boolean result = isFriend;
        // Short-circuits, so a friend passes without loading permissions at all.
        result = result || isHaveOrgContactPermission(userOrgId);
        if(!result && publicUserIds != null){
            for(String publicUserId : publicUserIds){
                if(userId.equals(publicUserId)){
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    // Collects the org and all its ancestors, root first
    private List<String> getOrgnizationContactsPermission(String orgId) {
        List<String> orgIds = new ArrayList<>();
        DOrganizationModel orgModel = DOrganizationModel.getById(orgId);
        while (orgModel != null) {
            orgIds.add(0, orgModel.getOrgId());
            // An empty parentId marks the root and ends the walk.
            if (TextUtils.isEmpty(orgModel.getParentId())) {
                orgModel = null;
            } else {
                orgModel = DOrganizationModel.getById(orgModel.getParentId());
            }
        }
        return orgIds;
    }
}
