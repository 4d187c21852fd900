/*
 * Groups search results into three lists: projects and topics, which share the element type
 * BlogProjectTopicModel, and accounts. Each list starts empty, so a fresh object never returns
 * null. A setter called with null replaces that list, and its getter then returns null. The fields
 * are public, so callers may also read or replace them directly.
 */
package com.quaviro.sled.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SquareSearchModel implements Serializable {
    public List<BlogProjectTopicModel> projectModel = new ArrayList<>();
    public List<BlogProjectTopicModel> topicModel = new ArrayList<>();
    public List<BlogAccountModel> accountModel = new ArrayList<>();

    public List<BlogAccountModel> getAccountModel() {
        return accountModel;
    }

    public void setAccountModel(List<BlogAccountModel> accountModel) {
        this.accountModel = accountModel;
    }

    public List<BlogProjectTopicModel> getProjectModel() {
        return projectModel;
    }

    public void setProjectModel(List<BlogProjectTopicModel> projectModel) {
        this.projectModel = projectModel;
    }

    public List<BlogProjectTopicModel> getTopicModel() {
        return topicModel;
    }

    public void setTopicModel(List<BlogProjectTopicModel> topicModel) {
        this.topicModel = topicModel;
    }


}
