/*
 * A Gson-mapped set of permission flags. Each field is bound to a server JSON key through
 * SerializedName and exposed through a getter and setter. LoginInfo.setPermissionInfoString fills
 * it from a JSON string.
 */
package com.quaviro.sled.authentication;

import com.google.gson.annotations.SerializedName;

public class PermissionInfo {
    public PermissionInfo() {}

    @SerializedName("BlogTopicManager")
    protected boolean blogTopicManager;
    public boolean isBlogTopicManager() {
        return blogTopicManager;
    }
    public void setBlogTopicManager(boolean blogTopicManager) {
        this.blogTopicManager = blogTopicManager;
    }

    @SerializedName("DeleteBlog")
    protected boolean deleteBlog;
    public boolean isDeleteBlog() {
        return deleteBlog;
    }
    public void setDeleteBlog(boolean deleteBlog) {
        this.deleteBlog = deleteBlog;
    }

    @SerializedName("SetBlogLabel")
    protected boolean setBlogLabel;
    public boolean isSetBlogLabel() {
        return setBlogLabel;
    }
    public void setSetBlogLabel(boolean setBlogLabel) {
        this.setBlogLabel = setBlogLabel;
    }

    @SerializedName("CreateBlogTopic")
    protected boolean createBlogTopic;
    public boolean isCreateBlogTopic() {
        return createBlogTopic;
    }
    public void setCreateBlogTopic(boolean createBlogTopic) {
        this.createBlogTopic = createBlogTopic;
    }

    @SerializedName("ADDR_BOOK_VIEW_ORG_STRUCTURE")
    protected boolean canSeeOtherOrg = true;//是否允许查看其它组织
    public boolean isCanSeeOtherOrg(){
        return canSeeOtherOrg;
    }
    public void setCanSeeOtherOrg(boolean canSeeOtherOrg){
        this.canSeeOtherOrg = canSeeOtherOrg;
    }
}
