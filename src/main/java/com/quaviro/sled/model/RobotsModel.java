package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A chat robot (webhook) of a group, stored in the RobotsModel table.
 */
public class RobotsModel extends BaseModel {
    @PrimaryKey
    String id;
    String name;
    String icon;
    String creator;
    String groupId;
    String groupName;
    String sourceId;
    String sourceName;
    String sourceIcon;
    String webhookLink;
    boolean messagePush;

}
