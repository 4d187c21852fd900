package com.quaviro.sled.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A comment on a blog with its replies, praise and labels, as the blog detail and the comment
 * detail show it; blogInfo is the blog it belongs to.
 */
public class BlogCommentV2Model implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String commentId;
    protected String userId;
    protected String userName;
    protected String content;
    protected long publishTime;
    protected int praiseCount;
    protected int replyCount;
    protected boolean isPraise;
    protected boolean isHotComment;
    protected BlogModelV1.BaseBlogModel blogInfo;
    protected ArrayList<DBlogLabelModel> labelList;
    protected List<BlogReplyModel> replyList;
    protected List<BlogPraiseModel> praiseList;

    public String getCommentId() {
        return commentId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getContent() {
        return content;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public boolean isPraise() {
        return isPraise;
    }

    public void setPraise(boolean praise) {
        isPraise = praise;
    }

    public boolean isHotComment() {
        return isHotComment;
    }

    public void setHotComment(boolean hotComment) {
        isHotComment = hotComment;
    }

    public BlogModelV1.BaseBlogModel getBlogInfo() {
        return blogInfo;
    }

    public ArrayList<DBlogLabelModel> getLabelList() {
        return labelList;
    }

    public void setLabelList(ArrayList<DBlogLabelModel> labelList) {
        this.labelList = labelList;
    }

    public List<BlogReplyModel> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<BlogReplyModel> replyList) {
        this.replyList = replyList;
    }

    public void addPraise(BlogPraiseModel praiseModel) {
        if (praiseList == null)
            praiseList = new ArrayList<>();
        praiseList.add(praiseModel);
    }

    /**
     * Drops the praise of the user.
     */
    public void removePraise(String userId) {
        if (praiseList == null)
            return;
        for (Iterator<BlogPraiseModel> it = praiseList.iterator(); it.hasNext(); ) {
            BlogPraiseModel praise = it.next();
            if (userId != null && userId.equals(praise.getUserId()))
                it.remove();
        }
    }
}
