/*
 * Stores one person in a blog post's visibility list as a row of tbl_blog_security through
 * ActiveAndroid. It can also be passed between Android components as a Parcelable that carries the
 * same four string fields.
 */
package com.quaviro.sled.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 微博模块可见范围人员
 */
@Table(name = "tbl_blog_security")
public class BlogSecurityModel extends Model implements Parcelable {
    /**
     * This public no-argument constructor lets ActiveAndroid build instances when loading rows.
     */
    public BlogSecurityModel() {
    }

    /**
     * Leaves relationId null; only setRelationId fills it.
     */
    public BlogSecurityModel(String blogId, String accountId, String userName) {
        this.blogId = blogId;
        this.accountId = accountId;
        this.userName = userName;
    }

    @Column(name = "relationId")
    String relationId;
    @Column(name = "blogId")
    String blogId;
    @Column(name = "accountId")
    String accountId;
    @Column(name = "userName")
    String userName;

    public String getRelationId() {
        return relationId;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public String getBlogId() {
        return blogId;
    }

    public void setBlogId(String blogId) {
        this.blogId = blogId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the four fields in a fixed order that the Parcel constructor reads back in the
        // same order; changing one side without the other swaps values between fields. Only these
        // fields are written, so nothing held by the Model base class crosses the parcel.
        dest.writeString(this.relationId);
        dest.writeString(this.blogId);
        dest.writeString(this.accountId);
        dest.writeString(this.userName);
    }

    protected BlogSecurityModel(Parcel in) {
        this.relationId = in.readString();
        this.blogId = in.readString();
        this.accountId = in.readString();
        this.userName = in.readString();
    }

    /**
     * Required by the Parcelable contract to rebuild single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<BlogSecurityModel> CREATOR = new Parcelable.Creator<BlogSecurityModel>() {
        @Override
        public BlogSecurityModel createFromParcel(Parcel source) {
            return new BlogSecurityModel(source);
        }

        @Override
        public BlogSecurityModel[] newArray(int size) {
            return new BlogSecurityModel[size];
        }
    };
}
