/*
 * Holds one feed post for display. The post's own fields live in a nested BaseBlogModel stored as
 * blogInfo, while the outer class adds counts, flags and lists of praises, forwards, comments,
 * topics, labels, hot comments and resources. The post-level getters on the outer class read
 * blogInfo directly and fall back to null, 0 or -1 when it is absent, so a model can be queried
 * before blogInfo is set. The list getters create an empty list on first read, except the resource
 * list, which comes back as a reordered copy. BaseBlogModel.toBlogModel wraps a bare post into an
 * outer model, and BlogLocation carries a place as text.
 */
package com.quaviro.sled.model;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 动态消息Model公共基类
 */
public class BlogModelV1<T> implements Serializable {

    /**
     * 公开
     */
    public static final int BLOG_SCOPE_TYPE_PUBLIC = 1;
    /**
     * 同事
     */
    public static final int BLOG_SCOPE_TYPE_WORKMATE = 2;
    /**
     * 朋友
     */
    public static final int BLOG_SCOPE_TYPE_FRIEND = 3;
    /**
     * 自定义分组
     */
    public static final int BLOG_SCOPE_TYPE_CUSTOM = 4;
    /**
     * 私有
     */
    public static final int BLOG_SCOPE_TYPE_PRIVATE = 5;

    /**
     * Codes 0 to 3 form a separate set from the BLOG_SCOPE_TYPE codes 1 to 5 above, so the two
     * sets share values and must not be mixed in one field.
     */
    public static final int PRIVATE_TYPE_GROUP = 0;
    public static final int PRIVATE_TYPE_DEPARTMENT = 1;
    public static final int PRIVATE_TYPE_PERSON = 2;
    public static final int PRIVATE_TYPE_PROJECT = 3;

    protected String rawJsonStr;
    protected int level;
    /**
     * Source for every delegating getter below, from getBlogId through getAccountEcode. baseBlog
     * on the next line is stored separately and none of those getters read it, so getBaseBlogId
     * comes from blogInfo.baseBlogId, not from baseBlog.
     */
    protected BaseBlogModel blogInfo;
    protected BaseBlogModel baseBlog;
    /**
     * Read through getCommentCount, which turns a negative value into 0; commentAndReplyCount,
     * forwardCount and praiseCount are returned as stored.
     */
    protected int commentCount;
    protected int commentAndReplyCount;
    protected int forwardCount;
    protected int praiseCount;
    protected boolean isPraise;
    protected boolean isFavor;
    protected boolean isTop;
    /**
     * These list fields start null. Their getters create an empty ArrayList on first read and keep
     * it, so items added to the returned list stay on the model. resourceList is the exception:
     * its getter returns null when unset and otherwise a fresh copy.
     */
    protected List<BlogPraiseModel> praiseList;
    protected List<BlogPraiseModel> forwardList;
    protected List<T> commentList;
    protected List<Object> topicList;
    protected ArrayList<DBlogLabelModel> labelList;
    protected List<BlogCommentV2Model> hotCommentList;
    protected List<BlogResourceModel> resourceList;

    public String getRawJsonStr() {
        return rawJsonStr;
    }

    public void setRawJsonStr(String rawJsonStr) {
        this.rawJsonStr = rawJsonStr;
    }

    public BaseBlogModel getBlogInfo() {
        return blogInfo;
    }

    public void setBlogInfo(BaseBlogModel blogInfo) {
        this.blogInfo = blogInfo;
    }

    public BaseBlogModel getBaseBlog() {
        return baseBlog;
    }

    public void setBaseBlog(BaseBlogModel baseBlog) {
        this.baseBlog = baseBlog;
    }

    public int getCommentCount() {
        // Clamps and writes back: after setCommentCount(-3), this stores and returns 0.
        if(0> this.commentCount) {
            this.commentCount = 0;
        }
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getCommentAndReplyCount() {
        return commentAndReplyCount;
    }

    public void setCommentAndReplyCount(int commentAndReplyCount) {
        this.commentAndReplyCount = commentAndReplyCount;
    }

    public int getForwardCount() {
        return forwardCount;
    }

    public void setForwardCount(int forwardCount) {
        this.forwardCount = forwardCount;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public boolean isFavor() {
        return isFavor;
    }

    public void setFavor(boolean favor) {
        isFavor = favor;
    }

    public boolean isPraise() {
        return isPraise;
    }

    public void setPraise(boolean praise) {
        isPraise = praise;
    }

    public List<BlogPraiseModel> getPraiseList() {
        // A setter may store null; the next read replaces it with a new empty list, and later
        // reads return that same list.
        if (praiseList == null)
            praiseList = new ArrayList<>();
        return praiseList;
    }

    public void setPraiseList(List<BlogPraiseModel> praiseList) {
        this.praiseList = praiseList;
    }

    public List<BlogPraiseModel> getForwardList() {
        if(forwardList == null)
            forwardList = new ArrayList<>();
        return forwardList;
    }

    public void setForwardList(List<BlogPraiseModel> forwardList) {
        this.forwardList = forwardList;
    }

    /**
     * Has no matching setter in this class; callers add comments to the returned list, which is
     * the stored one.
     */
    public List<T> getCommentList() {
        if (commentList == null)
            commentList = new ArrayList<>();
        return commentList;
    }

    public List<Object> getTopicList() {
        if (topicList == null)
            topicList = new ArrayList<>();
        return topicList;
    }

    public void setTopicList(List<Object> topicList) {
        this.topicList = topicList;
    }

    public ArrayList<DBlogLabelModel> getLabelList() {
        if(labelList == null)
            labelList = new ArrayList<>();
        return labelList;
    }

    public void setLabelList(ArrayList<DBlogLabelModel> labelList) {
        this.labelList = labelList;
    }

    /**
     * Reads and writes the hotCommentList field, creating it lazily like the other lists.
     */
    public List<BlogCommentV2Model> getHostCommentList() {
        if(null == hotCommentList) {
            hotCommentList = new ArrayList<>();
        }
        return hotCommentList;
    }

    public void setHostCommentList(List<BlogCommentV2Model> hostCommentList) {
        this.hotCommentList = hostCommentList;
    }

    /**
     * Returns null when no resources were set. Otherwise it builds a new list, so the stored
     * list's order is never changed and callers may modify the result. Videos are moved to sit
     * just before the first image, and attachments just before the first link, each group keeping
     * its own order; resources of any other type keep their places.
     */
    public synchronized List<BlogResourceModel> getResourceList() {
        if(null == this.resourceList) {
            return null;
        }

        //将视频优先显示
        List<BlogResourceModel> rsList = new ArrayList<>();
        // Working copy that the two reordering steps below remove from and insert into.
        rsList.addAll(this.resourceList);

        List<BlogResourceModel> videoList = new ArrayList<>();
        List<BlogResourceModel> linkList = new ArrayList<>();
        List<BlogResourceModel> imgList = new ArrayList<>();
        List<BlogResourceModel> attachmentList = new ArrayList<>();

        // resource types: 4 link, 1 video, 3 attachment, 0 image
        for(int i = 0; i < rsList.size(); i++) {
            BlogResourceModel resource = rsList.get(i);
            if(resource.getResourceType() == BlogResourceModel.MICROBLOG_RESOURCE_TYPE_URL) {
                linkList.add(resource);
            } else if(resource.getResourceType() == BlogResourceModel.MICROBLOG_RESOURCE_TYPE_VIDEO) {
                videoList.add(resource);
            } else if (resource.getResourceType() == BlogResourceModel.MICROBLOG_RESOURCE_TYPE_FILE){
                attachmentList.add(resource);
            } else if(resource.getResourceType() == BlogResourceModel.MICROBLOG_RESOURCE_TYPE_IMG) {
                imgList.add(resource);
            }
        }

        // Runs only when both videos and images exist; without images, videos stay where they
        // were. All videos are taken out, then reinserted as one block at the index the first
        // image now holds, pushing the images after them. Trace: [image A, link L, video V, file
        // F] → remove V gives [A, L, F], A is at 0 → [V, A, L, F].
        if(!videoList.isEmpty() && !imgList.isEmpty()) {
            rsList.removeAll(videoList);
            int idx = rsList.indexOf(imgList.get(0));
            if(idx >= 0) {
                rsList.addAll(idx, videoList);
            }
        }

        // Same move for attachments ahead of the first link. It runs after the video step, so the
        // index reflects the already reordered list: [V, A, L, F] → remove F gives [V, A, L], L is
        // at 2 → [V, A, F, L].
        if(!linkList.isEmpty() && !attachmentList.isEmpty()) {
            rsList.removeAll(attachmentList);
            int idx = rsList.indexOf(linkList.get(0));
            if(idx >= 0) {
                rsList.addAll(idx, attachmentList);
            }
        }


        return rsList;
    }

    public void setResourceList(List<BlogResourceModel> resourceList) {
        this.resourceList = resourceList;
    }

    public String getBlogId() {
        // Reads the nested class's private field directly, which Java allows inside the enclosing
        // class; null when no blogInfo is set.
        return blogInfo != null ? blogInfo.blogId : null;
    }

    public String getContent() {
        return blogInfo != null ? blogInfo.content : null;
    }

    public String getAccountId() {
        return blogInfo != null ? blogInfo.accountId : null;
    }

    public String getAccountName() {
        return blogInfo != null ? blogInfo.accountName : null;
    }

    public String getAccountImage() {
        return blogInfo != null ? blogInfo.accountImage : null;
    }

    public long getPublishTime() {
        // 0 when blogInfo is absent.
        return blogInfo != null ? blogInfo.publishTime : 0;
    }

    public String getForwardFrom() {
        return blogInfo != null ? blogInfo.forwardFrom : null;
    }

    public String getBaseBlogId() {
        return blogInfo != null ? blogInfo.baseBlogId : null;
    }

    public String getSourceId() {
        return blogInfo != null ? blogInfo.sourceId : null;
    }

    public int getBlogScopeType() {
        // Returns 0 when blogInfo is absent, while a present blogInfo whose scope was never set
        // returns -1, its field default. The BLOG_SCOPE_TYPE constants use 1 to 5.
        return blogInfo != null ? blogInfo.blogScopeType : 0;
    }

    public String getSourceName() {
        return blogInfo != null ? blogInfo.sourceName : null;
    }

    public void setSourceName(String sourceName) {
        // Does nothing when blogInfo is absent, so blogInfo must be set first for the value to
        // stick; setActionParams below behaves the same way.
        if (null != blogInfo) {
            blogInfo.sourceName = sourceName;
        }
    }

    public String getActionParams() {
        return blogInfo != null ? blogInfo.actionParams : null;
    }

    public void setActionParams(String actionParams) {
        if (null != blogInfo) {
            blogInfo.actionParams = actionParams;
        }
    }

    public BlogLocation getLocation() {
        return blogInfo != null ? blogInfo.location : null;
    }

    public boolean isDeleted() {
        // False without blogInfo; otherwise true when the post is either deleted or archived.
        return blogInfo != null && blogInfo.isDeleted();
    }

    public BlogResourceModel getFirstPicture() {
        return blogInfo != null ? blogInfo.firstPicture : null;
    }

    public int getAccountType() {
        // -1 signals missing blogInfo, distinct from a present post whose accountType was never
        // set, which reads 0.
        return blogInfo != null ? blogInfo.accountType : -1;
    }

    public String getBlogAction() {
        return blogInfo != null ? blogInfo.getBlogAction() : null;
    }

    public String getAccountOrgId() {
        return blogInfo != null ? blogInfo.accountOrgId : null;
    }

    public String getAccountOrgName() {
        return blogInfo != null ? blogInfo.accountOrgName : null;
    }

    public String getAccountEnterprise() {
        return blogInfo != null ? blogInfo.accountEnterprise : null;
    }

    public String getAccountEcode() {
        return blogInfo != null ? blogInfo.accountEcode : null;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Holder of one post's own fields; the outer class reads these private fields directly for its
     * delegating getters.
     */
    public static class BaseBlogModel implements Serializable {
        private String blogId;
        private String content;
        private String accountId;
        private String accountName;
        private String accountImage;
        private long publishTime;
        private String forwardFrom;
        private String baseBlogId;
        private String sourceId;
        /**
         * Starts at -1 so an unset scope differs from the codes 1 to 5.
         */
        private int blogScopeType = -1;
        private String sourceName;
        private String actionParams;
        private String commentId;
        private String blogAction;
        private String replyId;
        private BlogLocation location;
        private BlogResourceModel firstPicture;
        private int accountType;
        /**
         * isDeleted() below reports true when either of these two flags is set.
         */
        protected boolean isDeleted;
        protected boolean isArchived;
        private String accountOrgId;
        private String accountOrgName;
        private String accountEnterprise;
        private String accountEcode;

        public String getBlogId() {
            return blogId;
        }

        public void setBlogId(String blogId) {
            this.blogId = blogId;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getAccountId() {
            return accountId;
        }

        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }

        public String getAccountName() {
            return accountName;
        }

        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }

        public String getAccountImage() {
            return accountImage;
        }

        public void setAccountImage(String accountImage) {
            this.accountImage = accountImage;
        }

        public long getPublishTime() {
            return publishTime;
        }

        /**
         * Unboxes its argument, so passing a null Long throws NullPointerException; the overload
         * taking a primitive long appears further down.
         */
        public void setPublishTime(Long publishTime) {
            this.publishTime = publishTime;
        }

        public String getForwardFrom() {
            return forwardFrom;
        }

        public void setForwardFrom(String forwardFrom) {
            this.forwardFrom = forwardFrom;
        }

        public String getBaseBlogId() {
            return baseBlogId;
        }

        public void setBaseBlogId(String baseBlogId) {
            this.baseBlogId = baseBlogId;
        }

        public String getSourceId() {
            return sourceId;
        }

        public void setSourceId(String sourceId) {
            this.sourceId = sourceId;
        }

        public int getBlogScopeType() {
            return blogScopeType;
        }

        public void setBlogScopeType(int blogScopeType) {
            this.blogScopeType = blogScopeType;
        }

        public String getSourceName() {
            return sourceName;
        }

        public void setSourceName(String sourceName) {
            this.sourceName = sourceName;
        }

        public String getActionParams() {
            return actionParams;
        }

        public void setActionParams(String actionParams) {
            this.actionParams = actionParams;
        }

        public BlogLocation getLocation() {
            return location;
        }

        public void setLocation(BlogLocation location) {
            this.location = location;
        }

        public BlogResourceModel getFirstPicture() {
            return firstPicture;
        }

        public void setFirstPicture(BlogResourceModel firstPicture) {
            this.firstPicture = firstPicture;
        }

        public int getAccountType() {
            return accountType;
        }

        public void setAccountType(int accountType) {
            this.accountType = accountType;
        }

        public void setPublishTime(long publishTime) {
            this.publishTime = publishTime;
        }

        public String getCommentId() {
            return commentId;
        }

        public void setCommentId(String commentId) {
            this.commentId = commentId;
        }

        public String getReplyId() {
            return replyId;
        }

        public void setReplyId(String replyId) {
            this.replyId = replyId;
        }

        public boolean isDeleted() {
            // An archived post counts as deleted, so callers cannot tell the two states apart
            // through this method.
            return isDeleted || isArchived;
        }

        public void setDeleted(boolean deleted) {
            isDeleted = deleted;
        }

        public String getBlogAction() {
            return blogAction;
        }

        public void setBlogAction(String blogAction) {
            this.blogAction = blogAction;
        }

        @Override
        public String toString() {
            // Serializes only blogId as JSON text, so two posts with the same id print identically
            // whatever their other fields hold.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("blogId", blogId);
            return jsonObject.toString();
        }

        public BlogModelV1 toBlogModel() {
            // Wraps this post in a raw-typed outer model with only blogInfo set. Counts are 0,
            // flags false, lists empty on first read, and getResourceList returns null.
            BlogModelV1 blogModel = new BlogModelV1();
            blogModel.setBlogInfo(this);
            return blogModel;
        }

        public String getAccountOrgId() {
            return accountOrgId;
        }

        public void setAccountOrgId(String accountOrgId) {
            this.accountOrgId = accountOrgId;
        }

        public String getAccountOrgName() {
            return accountOrgName;
        }

        public void setAccountOrgName(String accountOrgName) {
            this.accountOrgName = accountOrgName;
        }

        public String getAccountEnterprise() {
            return accountEnterprise;
        }

        public void setAccountEnterprise(String accountEnterprise) {
            this.accountEnterprise = accountEnterprise;
        }

        public String getAccountEcode() {
            return accountEcode;
        }

        public void setAccountEcode(String accountEcode) {
            this.accountEcode = accountEcode;
        }
    }

    /**
     * Address and coordinates, with latitude and longitude kept as strings and not parsed or
     * checked here.
     */
    public static class BlogLocation implements Serializable {
        private String addr;
        private String latitude;
        private String longitude;

        public String getAddr() {
            return addr;
        }

        public void setAddr(String addr) {
            this.addr = addr;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        @Override
        public String toString() {
            // Unlike BaseBlogModel.toString, this writes all three fields into the JSON object.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("addr", addr);
            jsonObject.addProperty("latitude", latitude);
            jsonObject.addProperty("longitude", longitude);
            return jsonObject.toString();
        }
    }
}
