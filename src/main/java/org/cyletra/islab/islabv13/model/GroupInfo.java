package org.cyletra.islab.islabv13.model;

public class GroupInfo {
    public String groupName;
    public String groupId;

    public GroupInfo(String groupName, String groupId) {
        this.groupName = groupName;
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }
}
