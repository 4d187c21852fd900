/*
 * Represents a blog label that is stored as a database row, passed between Android components as a
 * Parcelable, and also marked Serializable. Each label has an id, a display name, an order, a
 * navigation type, system and tab flags, a description and a style number, and getStyleColor turns
 * that style into a three-colour palette. getBlogListUrl joins a fixed path with the label id to
 * address the label's blog list, and getAllBlogLabelModel loads every stored label. Two nested
 * holders carry lists of labels together with the blog and flags they apply to.
 */
package com.quaviro.sled.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DBlogLabelModel extends BaseModel implements Parcelable, Serializable {
    private static transient String url = "odata/getLabelBlogs";
    private static transient String dataKey = "getLabelBlogs";

    public String labelId;

    public String labelName;

    public int labelOrder;

    private int naviType;

    /**
     * isSystem and isTab start as true for every newly built object. That includes one rebuilt
     * from a Parcel, since neither flag is parcelled.
     */
    public boolean isSystem = true;

    public boolean isTab = true;


    public String labelDescription;

    private int style;

    public DBlogLabelModel() {

    }

    // Only id, name, order and style are parcelled
    public DBlogLabelModel(Parcel in) {
        // Reads must follow the exact order that writeToParcel writes: string, string, int, int.
        // Swapping any pair would shift every later value. naviType and labelDescription keep
        // their defaults of 0 and null.
        labelId = in.readString();
        labelName = in.readString();
        labelOrder = in.readInt();
        style = in.readInt();
    }

    public DBlogLabelModel(String labelId, String labelName, int labelOrder, int style) {
        this.labelId = labelId;
        this.labelName = labelName;
        this.labelOrder = labelOrder;
        this.style = style;
    }

    /**
     * Shorthand that fills in style 3, which getStyleColor maps to the same palette as its
     * fallback branch.
     */
    public DBlogLabelModel(String labelId, String labelName, int labelOrder) {
        this(labelId, labelName, labelOrder, 3);
    }

    /**
     * Appends the id as a query parameter, so labelId a1 gives odata/getLabelBlogs?labelId=a1. A
     * null id is concatenated as the text null.
     */
    public String getBlogListUrl() {
        return url + "?labelId=" + this.labelId;
    }

    public static String getDataKey() {
        return dataKey;
    }

    /**
     * Runs a select with no where or order clause, so it returns every stored label in whatever
     * order the database yields.
     */
    public static List<DBlogLabelModel> getAllBlogLabelModel() {
        return new Select().from(DBlogLabelModel.class).queryList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these four fields cross a Parcel, in this order. The Parcel constructor must read
        // them back the same way.
        dest.writeString(this.labelId);
        dest.writeString(this.labelName);
        dest.writeInt(this.labelOrder);
        dest.writeInt(this.style);
    }

    public int getLabelOrder() {
        return labelOrder;
    }

    public void setLabelOrder(int labelOrder) {
        this.labelOrder = labelOrder;
    }

    public String getId() {
        return labelId;
    }

    public void setId(String id) {
        this.labelId = id;
    }

    public String getName() {
        return labelName;
    }

    public void setName(String name) {
        this.labelName = name;
    }

    public boolean isSystem() {
        return isSystem;
    }

    public void setSystem(boolean system) {
        isSystem = system;
    }

    public boolean isTab() {
        return isTab;
    }

    public void setTab(boolean tab) {
        isTab = tab;
    }

    public String getLabelDescription() {
        return labelDescription;
    }

    public void setLabelDescription(String labelDescription) {
        this.labelDescription = labelDescription;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * Two labels are equal when order, style, id, description and name all match. naviType,
     * isSystem and isTab are ignored, so labels that differ only in those fields count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        DBlogLabelModel that = (DBlogLabelModel) o;

        if (labelOrder != that.labelOrder) return false;

        if (style != that.style) return false;

        if (labelId != null ? !labelId.equals(that.labelId) : that.labelId != null) return false;

        if (labelDescription != null ? !labelDescription.equals(that.labelDescription)
                : that.labelDescription != null) return false;

        if (labelName != null ? !labelName.equals(that.labelName) : that.labelName != null)
            return false;

        return true;
    }

    /**
     * Mixes id, name, order and style with the usual multiply-by-31 steps. All four also feed
     * equals, so equal labels always hash alike. Example: with a null id and name, order 2 and
     * style 3, the result goes 0, then 0, then 2, then 31*2+3 = 65.
     */
    @Override
    public int hashCode() {
        int result = labelId != null ? labelId.hashCode() : 0;
        result = 31 * result + (labelName != null ? labelName.hashCode() : 0);
        result = 31 * result + labelOrder;
        result = 31 * result + style;
        return result;
    }

    public int getNaviType() {
        return naviType;
    }

    public void setNaviType(int naviType) {
        this.naviType = naviType;
    }

    /**
     * Rebuilds labels through the Parcel constructor, so unmarshalled objects carry only the four
     * parcelled fields.
     */
    public static final Parcelable.Creator<DBlogLabelModel> CREATOR = new Parcelable.Creator<DBlogLabelModel>() {
        @Override
        public DBlogLabelModel createFromParcel(Parcel source) {
            return new DBlogLabelModel(source);
        }

        @Override
        public DBlogLabelModel[] newArray(int size) {
            return new DBlogLabelModel[size];
        }
    };

    /**
     * Returns three colours for a style number. Styles 1 to 4 each have their own set, and any
     * other value falls back to the style 3 set. In every branch the first and third entries are
     * the same colour.
     */
    public static int[] getStyleColor(int style) {
        if (style == 1) {
            return new int[]{Color.parseColor("#E74747"), Color.parseColor("#FADADA"), Color.parseColor("#E74747")};
        } else if (style == 2) {
            return new int[]{Color.parseColor("#26C088"), Color.parseColor("#D6F6EB"), Color.parseColor("#26C088")};
        } else if (style == 3) {
            return new int[]{Color.parseColor("#4CA4FE"), Color.parseColor("#AACFF5"), Color.parseColor("#4CA4FE")};
        } else if (style == 4) {
            return new int[]{Color.parseColor("#F88E1E"), Color.parseColor("#FFEFD3"), Color.parseColor("#F88E1E")};
        } else {
            return new int[]{Color.parseColor("#4CA4FE"), Color.parseColor("#AACFF5"), Color.parseColor("#4CA4FE")};
        }
    }

    /**
     * Always reports false and consults no label state.
     */
    public boolean hasSettingBlogLabel() {
        return false;
    }

    /**
     * Carries a blog id with two label lists (a source List and an ArrayList), plus a label id and
     * delete and comment flags. It only stores what callers set and checks nothing.
     */
    public static class BlogLabelModelList {
        private List<DBlogLabelModel> srcBlogLabelModels;
        private ArrayList<DBlogLabelModel> blogLabelModels;
        private String blogId;
        private boolean isDelete;
        private String labelId;
        private boolean isComment;

        public String getBlogId() {
            return blogId;
        }

        public void setBlogId(String blogId) {
            this.blogId = blogId;
        }

        public ArrayList<DBlogLabelModel> getBlogLabelModels() {
            return blogLabelModels;
        }

        public void setBlogLabelModels(ArrayList<DBlogLabelModel> blogLabelModels) {
            this.blogLabelModels = blogLabelModels;
        }

        public List<DBlogLabelModel> getSrcBlogLabelModels() {
            return srcBlogLabelModels;
        }

        public void setSrcBlogLabelModels(List<DBlogLabelModel> srcBlogLabelModels) {
            this.srcBlogLabelModels = srcBlogLabelModels;
        }

        public boolean isDelete() {
            return isDelete;
        }

        public void setDelete(boolean delete) {
            isDelete = delete;
        }

        public String getLabelId() {
            return labelId;
        }

        public void setLabelId(String labelId) {
            this.labelId = labelId;
        }

        public boolean isComment() {
            return isComment;
        }

        public void setComment(boolean comment) {
            isComment = comment;
        }
    }

    /**
     * Wraps a single list of labels with a getter and a setter and nothing else.
     */
    public static class AllBlogLabelModelList {
        private List<DBlogLabelModel> blogLabelModels;

        public List<DBlogLabelModel> getBlogLabelModels() {
            return blogLabelModels;
        }

        public void setBlogLabelModels(List<DBlogLabelModel> blogLabelModels) {
            this.blogLabelModels = blogLabelModels;
        }
    }
}
