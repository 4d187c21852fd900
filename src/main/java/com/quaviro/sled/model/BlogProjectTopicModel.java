/*
 * Stores a project topic as an ActiveAndroid row in the Topic table, with every column held as a
 * string, including counts and times. The topic carries a list of account strings alongside its
 * columns. Equality compares titles only.
 */
package com.quaviro.sled.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Key;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.ArrayList;

@Table(name = "Topic")
public class BlogProjectTopicModel extends Model implements Serializable {
    @Column(name = "typeId")
    protected String typeId;
    @Column(name = "topicId")
    @Key
    protected String topicId;
    @Column(name = "authorId")
    protected String authorId;
    @Column(name = "title")
    protected String title;
    @Column(name = "topicStartTime")
    protected String topicStartTime;
    /**
     * Counts and times are strings, so sorting or comparing them as text differs from numeric
     * order; for example, "9" sorts after "10".
     */
    @Column(name = "totalCount")
    protected String totalCount;
    @Column(name = "lastUpdateTime")
    protected String lastUpdateTime;
    @Column(name = "topicType")
    protected String topicType;
    @Column(name = "topicDescription")
    protected String topicDescription;
    @Column(name = "accountInstanceId")
    protected String accountInstanceId;
    @Column(name = "accountType")
    protected String accountType;

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public ArrayList<String> getBlogAccount() {
        return blogAccount;
    }

    public void setBlogAccount(ArrayList<String> blogAccount) {
        this.blogAccount = blogAccount;
    }

    protected ArrayList<String> blogAccount = new ArrayList<>();

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTopicStartTime() {
        return topicStartTime;
    }

    public void setTopicStartTime(String topicStartTime) {
        this.topicStartTime = topicStartTime;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getTopicType() {
        return topicType;
    }

    public void setTopicType(String topicType) {
        this.topicType = topicType;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTopicDescription() {
        return topicDescription;
    }

    public void setTopicDescription(String topicDescription) {
        this.topicDescription = topicDescription;
    }

    public String getAccountInstanceId() {
        return accountInstanceId;
    }

    public void setAccountInstanceId(String accountInstanceId) {
        this.accountInstanceId = accountInstanceId;
    }

    @Override
    public boolean equals(Object o) {
        // Two topics are equal when they are of exactly the same class and their titles match,
        // with two null titles counting as a match. topicId and the other fields are ignored, so
        // distinct topics sharing a title compare equal, and a subclass instance never equals a
        // base instance.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BlogProjectTopicModel that = (BlogProjectTopicModel) o;
        if (this.title == null ? that.title == null : this.title.equals(that.title)) return true;
        return false;
    }
}
