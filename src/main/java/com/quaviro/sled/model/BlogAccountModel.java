/*
 * Stores blog accounts in the ActiveAndroid BlogAccount table and maps them from JSON with Gson.
 * The account type constants classify rows, and several flags are kept as ints, with isBlogManager
 * read back as a boolean. Identity is loose: getAccountId falls back to accountInstanceId, equals
 * accepts a match on either id, and save first deletes stored rows sharing a non-empty accountId,
 * so after a save only the saved row carries that accountId.
 */
package com.quaviro.sled.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Key;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 博客账户
 *
 */
@Table(name = "BlogAccount")
public class BlogAccountModel extends Model implements Serializable {

    /**
     * 公开号
     */
    public final static int ACCOUNT_TYPE_PRIVATE = 0;
    /**
     * 群组
     */
    public final static int ACCOUNT_TYPE_GROUP = 1;
    /**
     * 部门
     */
    public final static int ACCOUNT_TYPE_DEPARTMENT = 2;
    /**
     * 普通用户
     */
    public final static int ACCOUNT_TYPE_COMMON = 3;

    @Column(name = "accountId")
    @SerializedName("accountId")
    private String accountId;
    @Key
    @SerializedName("accountInstanceId")
    @Column(name = "accountInstanceId")
    private String accountInstanceId;
    @Column(name = "accountType")
    @SerializedName("accountType")
    private int accountType;
    @Column(name = "accountName")
    @SerializedName("accountName")
    private String accountName;
    /**
     * JSON field attentionCount fills followCount while the column keeps the local name, so JSON
     * and column names differ here.
     */
    @Column(name = "followCount")
    @SerializedName("attentionCount")
    private int followCount;
    /**
     * Likewise, JSON field funCount fills funsCount.
     */
    @Column(name = "funsCount")
    @SerializedName("funCount")
    private int funsCount;
    @Column(name = "blogCount")
    @SerializedName("blogCount")
    private int blogCount;
    @Column(name = "isEnabled")
    private boolean isEnabled;
    @Column(name = "isNotifycation")
    private int isNotifycation;
    @Column(name = "accountImage")
    @SerializedName("accountImage")
    private String accountImage = null;
    @Column(name = "accountBackground")
    private String accountBackground;
    /**
     * isSelf and the flags below are ints, not booleans; their getters return the raw value,
     * except getIsBlogManager.
     */
    @Column(name = "isSelf")
    private int isSelf = 0;
    /**
     * 是不是自己管理员的博客账户
     */
    @Column(name = "isBlogManager")
    private int isBlogManager = 0;
    /**
     * 是否已经关注
     */
    @Column(name = "isFollow")
    private int isFollow;

    @Override
    public String toString() {
        String info = "accountId: "+accountId +"; accountType: "+accountType+"; accountInstanceId: "+accountInstanceId+"; accountName: "+accountName
                +"; followCount: "+followCount +"; funsCount: "+funsCount +"; blogCount: "+blogCount
                +"; isDisabled: "+"; isNotifycation: "+isNotifycation+"; accountImage: "+accountImage
                +"; accountBackground: "+accountBackground +"; isSelf: "+isSelf;
        return info;
    }

    public String getAccountId() {
        // Falls back to accountInstanceId only when accountId is null or empty. For example,
        // accountId null and accountInstanceId "k1" gives "k1", and both null gives "", so callers
        // never receive null.
        if (TextUtils.isEmpty(accountId) && !TextUtils.isEmpty(accountInstanceId)) {
            return accountInstanceId;
        }
        return accountId == null ? "" : accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    @Deprecated
    public String getAccountInstanceId() {
        return accountInstanceId;
    }

    @Deprecated
    public void setAccountInstanceId(String accountInstanceId) {
        this.accountInstanceId = accountInstanceId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public int getFunsCount() {
        return funsCount;
    }

    public void setFunsCount(int funsCount) {
        this.funsCount = funsCount;
    }

    public int getBlogCount() {
        return blogCount;
    }

    public void setBlogCount(int blogCount) {
        this.blogCount = blogCount;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public int isNotifycation() {
        return isNotifycation;
    }

    public void setNotifycation(int notifycation) {
        isNotifycation = notifycation;
    }

    public String getAccountImage() {
        return accountImage;
    }

    public void setAccountImage(String accountImage) {
        this.accountImage = accountImage;
    }

    public String getAccountBackground() {
        return accountBackground;
    }

    public void setAccountBackground(String accountBackground) {
        this.accountBackground = accountBackground;
    }

    public int getIsSelf() {
        return isSelf;
    }

    public void setIsSelf(int isSelf) {
        this.isSelf = isSelf;
    }

    public boolean getIsBlogManager() {
        // Any value other than 1, such as 2 or -1, reads as false.
        return isBlogManager == 1;
    }

    public void setIsBlogManager(int isBlogManager) {
        this.isBlogManager = isBlogManager;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    /**
     * 按accountInstanceId、accountName、accountType查出已存的记录并保存
     */
    public void saveSingleton() {
        // Looks up the stored row by all three fields; when none matches, nothing is written.
        BlogAccountModel accountModel = new Select().from(BlogAccountModel.class)
                .where("accountInstanceId=? and accountName=? and accountType=?",
                this.accountInstanceId, this.accountName, this.accountType)
                .executeSingle();
        if (accountModel != null) {
            // The row loaded above is the one saved, and its save goes through the override below.
            accountModel.save();
        }
    }

    @Override
    public void save() {
        // With a null or empty accountId no delete runs, so several such rows can accumulate.
        if (!TextUtils.isEmpty(this.accountId)) {
            // 先删除相同accountId的旧记录
            new Delete().from(BlogAccountModel.class).where("accountId=?", this.accountId).execute();
        }
        // The delete runs first so that, once the library save completes, only this object's row
        // carries the accountId.
        super.save();
    }

    @Override
    public int hashCode() {
        // equals matches on accountId or accountInstanceId, so no single field can give equal hashes
        return BlogAccountModel.class.hashCode();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Also returns false for null, since instanceof is false for null.
        if (!(obj instanceof BlogAccountModel)) return false;

        // A match on either id is enough; for example, two objects with different accountId but
        // the same accountInstanceId are equal.
        if (this.accountId != null && this.accountId.equals(((BlogAccountModel) obj).accountId)) {
            return true;
        }
        if (this.accountInstanceId != null && this.accountInstanceId.equals(((BlogAccountModel)obj).accountInstanceId)) {
            return true;
        }
        // With no id match, equality falls back to the base Model check.
        return super.equals(obj);
    }
}
