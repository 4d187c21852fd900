package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;
import java.util.List;

/**
 * A module of the user-defined services (UDS), stored in the uds_modules table.
 */
public class UdsModule extends BaseModel {
    @PrimaryKey
    protected String id;
    protected String description;
    protected String code;
    protected String name;
    protected String icon;
    protected int type;
    protected int orderNo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * The modules in display order.
     */
    public static List<UdsModule> getUdsModules() {
        return new Select().from(UdsModule.class).orderBy(UdsModule_Table.orderNo, true).queryList();
    }

    public static void clear() {
        new Delete().from(UdsModule.class).execute();
    }
}
