package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A node of the interconnection between enterprises (a user id "id@nodeId" lives on another node), stored in the InteractionNode table.
 */
public class DInteractionNodeModel extends BaseModel {
    /**
     * type of the own enterprise's node.
     */
    public static final int TYPE_SELF = 1;

    @PrimaryKey
    protected String nodeId;
    protected String nodeName;
    protected int orderNo;
    protected int type;
    protected String shortName;

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public static DInteractionNodeModel getById(String nodeId) {
        return new Select().from(DInteractionNodeModel.class).where(DInteractionNodeModel_Table.nodeId.eq(nodeId)).querySingle();
    }

    /**
     * The node of the own enterprise.
     */
    public static DInteractionNodeModel getSelfNode() {
        return new Select().from(DInteractionNodeModel.class).where(DInteractionNodeModel_Table.type.eq(TYPE_SELF)).querySingle();
    }

    /**
     * All nodes in display order.
     */
    public static Where<DInteractionNodeModel> getDefaultQuery() {
        return new Select().from(DInteractionNodeModel.class).where().orderBy(DInteractionNodeModel_Table.orderNo, true);
    }

    public static void clear() {
        new Delete().from(DInteractionNodeModel.class).execute();
    }
}
