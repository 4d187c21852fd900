package com.quaviro.link.moel;

/**
 * A category of the app market.
 */
public class AppCategoryModel implements java.io.Serializable {
    protected String appCategoryId;
    protected String categoryIcon;
    protected String categoryName;
    protected String num;
    protected String remark;

    public String getAppCategoryId() {
        return appCategoryId;
    }

    public String getCategoryIcon() {
        return categoryIcon;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getNum() {
        return num;
    }

    public String getRemark() {
        return remark;
    }
}
