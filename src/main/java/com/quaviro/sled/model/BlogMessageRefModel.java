/*
 * Records which message ids have been linked to which blog id in the BlogMessageRef table, with
 * static helpers to test for and add pairs.
 */
package com.quaviro.sled.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;

@Table(name = "BlogMessageRef")
public class BlogMessageRefModel extends Model implements Serializable {
    @Column(name = "blogId")
    protected String blogId;
    @Column(name = "msgId")
    protected String msgId;

    public static boolean isExistsWithBlog(String blogId) {
        // True when at least one message is linked to the blog, whatever its msgId.
        return new Select().from(BlogMessageRefModel.class).where("blogId=?", blogId).count() > 0;
    }

    public static boolean isExists(String blogId, String msgId) {
        return new Select().from(BlogMessageRefModel.class).where("blogId=? and msgId=?", blogId, msgId).count() > 0;
    }

    public static void insert(String blogId, String msgId) {
        // Saves a new row without checking isExists, so calling this twice stores the pair twice;
        // callers that need a single row test first.
        BlogMessageRefModel model = new BlogMessageRefModel();
        model.setBlogId(blogId);
        model.setMsgId(msgId);
        model.save();
    }

    public String getBlogId() {
        return blogId;
    }

    public void setBlogId(String blogId) {
        this.blogId = blogId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}
