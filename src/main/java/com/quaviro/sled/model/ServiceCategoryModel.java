/*
 * Stores service categories as rows of the ActiveAndroid table "category". The accessors use names
 * that differ from the columns: the id is read and written as the account category id, remarks as
 * memo, and serviceCount as count. Equality and hashing use all five column values, and static
 * helpers read or wipe the whole table.
 */
package com.quaviro.sled.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.quaviro.sled.util.Util;

import java.io.Serializable;
import java.util.List;

@Table(name = "category")
public class ServiceCategoryModel extends Model implements Serializable {

    @Column(name = "id")
    protected String id;

    @Column(name = "name")
    protected String name;

    @Column(name = "icon")
    protected String icon;

    @Column(name = "remarks")
    protected String remarks;

    @Column(name = "serviceCount")
    protected int serviceCount;

    public ServiceCategoryModel() {

    }

    public String getAccountCategoryId() {
        return id;
    }

    public void setAccountCategoryId(String appCategoryId) {
        this.id = appCategoryId;
    }

    public String getCategoryName() {
        return name;
    }

    public void setCategoryName(String categoryName) {
        this.name = categoryName;
    }

    public String getCategoryIcon() {
        return icon;
    }

    public void setCategoryIcon(String categoryIcon) {
        this.icon = categoryIcon;
    }

    public String getMemo() {
        return remarks;
    }

    public void setMemo(String memo) {
        this.remarks = memo;
    }

    public int getCount() {
        return serviceCount;
    }

    public void setCount(int count) {
        this.serviceCount = count;
    }

    /**
     * Compares column values only, not the row identity that ActiveAndroid's Model tracks. Two
     * rows holding identical data are therefore equal.
     */
    @Override
    public boolean equals(Object o) {

        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        ServiceCategoryModel that = (ServiceCategoryModel) o;
        return serviceCount == that.serviceCount && Util.equals(id, that.id) && Util.equals(name, that.name) &&
                Util.equals(icon, that.icon) && Util.equals(remarks, that.remarks);
    }

    /**
     * Hashes the same five values that equals compares, so equal objects get equal hashes.
     */
    @Override
    public int hashCode() {

        return Util.hash(id, name, icon, remarks, serviceCount);
    }

    private static final long serialVersionUID = 1L;

    /**
     * Deletes every row in the table, with no filter.
     */
    public static void clear() {
        new Delete().from(ServiceCategoryModel.class).execute();
    }

    /**
     * Returns every row with no ordering clause.
     */
    public static List<ServiceCategoryModel> getAll() {
        return new Select().from(ServiceCategoryModel.class).execute();
    }
}
