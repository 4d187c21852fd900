/*
 * Builds praise entries holding user id, name and avatar from user records found by id, for a
 * post's praise and forward lists.
 */
package com.quaviro.sled.model;

import com.quaviro.sled.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BlogPraiseModel implements Serializable {
    protected String userId;
    protected String userName;
    protected String icon;
    protected long publishTime;
    public static List<BlogPraiseModel> loadPraiseModelList(String userIds){
        // Splits a comma-separated id string, skips blank entries and the literal text null, and
        // drops ids that no user record matches. Repeated ids yield repeated entries. Example:
        // "a,,null,b" looks up only a and b. A null argument throws on split.
        String userIdList[] = userIds.split(",");
        List<BlogPraiseModel> list = new ArrayList<>();
        for (String id: userIdList) {
            if(StringUtil.isNullOrWhiteSpace(id) || "null".equals(id))
                continue;
            DUserModel user = DUserModel.getUserById(id);
            if(user != null) {
                BlogPraiseModel model = BlogPraiseModel.loadfromUserModel(user);
                list.add(model);
            }
        }
        return list;
    }

    public static BlogPraiseModel loadfromUserModel(DUserModel user){
        // publishTime is not copied from the user and stays 0.
        BlogPraiseModel model = new BlogPraiseModel();
        model.userId = user.getUserId();
        model.userName = user.getName();
        model.icon = user.getAvatar();
        return model;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }
}
