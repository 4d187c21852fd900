package com.quaviro.sled.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One item of a service account's menu bar ({"title":…, "children":[…]}, with the item's action
 * in the other keys); items with children open a submenu.
 */
public class NewAccountMenuModel {
    protected JSONObject json;
    protected List<NewAccountMenuModel> subMenuList;

    public NewAccountMenuModel(JSONObject json) {
        this.json = json;
        this.subMenuList = parse(json.optJSONArray("children"));
    }

    public static List<NewAccountMenuModel> parse(JSONArray array) {
        List<NewAccountMenuModel> list = new ArrayList<>();
        if (array == null)
            return list;
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null)
                list.add(new NewAccountMenuModel(item));
        }
        return list;
    }

    public String getMenuTitle() {
        return json.optString("title");
    }

    public List<NewAccountMenuModel> getSubMenuList() {
        return subMenuList;
    }

    public boolean hasChildMenu() {
        return !subMenuList.isEmpty();
    }
}
