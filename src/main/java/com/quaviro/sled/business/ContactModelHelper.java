/*
 * Builds a comma-separated label from selected users and from group, organization and account ids,
 * falling back to a default when no name is found. Names are collected in that fixed order, users
 * first, with each id resolved through its model's local getById lookup.
 */
package com.quaviro.sled.business;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.util.ArrayUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactModelHelper {


    /**
     * Null lists are skipped, and so are users without a name and ids whose lookup returns null.
     * E.g. user Ann plus one unknown group id gives "Ann", while all lists null or empty return
     * defaultText.
     */
    public static String displayText(String defaultText, List<SelectorModel> userList, List<String> groupList, List<String> organizationList, List<String> accountList) {
        ArrayList<String> nameList = new ArrayList<>();
        if (userList != null) {
            for (SelectorModel userModel : userList) {
                if (userModel.getName() != null) {
                    nameList.add(userModel.getName());
                }
            }
        }
        if (groupList != null) {
            for (String id : groupList) {
                DGroupModel groupModel = DGroupModel.getById(id);
                if (groupModel != null) {
                    nameList.add(groupModel.getName());
                }
            }
        }
        if (organizationList != null) {
            for (String id : organizationList) {
                DOrganizationModel orgModel = DOrganizationModel.getById(id);
                if (orgModel != null) {
                    nameList.add(orgModel.getName());
                }
            }
        }
        if (accountList != null) {
            for (String id : accountList) {
                DAccountModel accountModel = DAccountModel.getById(id);
                if (accountModel != null) {
                    nameList.add(accountModel.getName());
                }
            }
        }
        if (nameList.size() > 0) {
            return ArrayUtil.join(nameList, ",");
        }
        return defaultText;
    }
}
