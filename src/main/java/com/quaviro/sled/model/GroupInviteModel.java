package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * An invitation into a group (group, sender and receiver are the key), stored in the GroupInvite table.
 */
public class GroupInviteModel extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @PrimaryKey
    String groupId;
    @PrimaryKey
    String senderId;
    @PrimaryKey
    String receiverId;
    String groupName;
    String senderName;
    String receiverName;
    String content;
    Date createdDate;
    boolean isDeleted;
    int status;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Invitations of a group to receiverId, newest first.
     */
    public static List<GroupInviteModel> getByGroupId(String groupId, String receiverId) {
        return new Select().from(GroupInviteModel.class)
                .where(GroupInviteModel_Table.groupId.eq(groupId))
                .and(GroupInviteModel_Table.receiverId.eq(receiverId))
                .orderBy(GroupInviteModel_Table.createdDate, false).queryList();
    }

    public static GroupInviteModel getSingle(String groupId, String senderId, String receiverId) {
        return new Select().from(GroupInviteModel.class)
                .where(GroupInviteModel_Table.groupId.eq(groupId))
                .and(GroupInviteModel_Table.senderId.eq(senderId))
                .and(GroupInviteModel_Table.receiverId.eq(receiverId)).querySingle();
    }

    public static void deleteByGroupId(String groupId) {
        new Delete().from(GroupInviteModel.class).where(GroupInviteModel_Table.groupId.eq(groupId)).execute();
    }
}
