/*
 * Stores blog notification messages in the BlogNewsTipMessage table and tracks, per session, the
 * time up to which they have been read. The read mark lives in a private SharedPreferences file,
 * not in the database. Every unread query compares the time column with that mark, so setReadAll
 * moves the line between read and unread. The list queries return newest first and stop at 100
 * rows.
 */
package com.quaviro.sled.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.quaviro.sled.BaseApplication;

import java.io.Serializable;
import java.util.List;

@Table(name = "BlogNewsTipMessage")
public class BlogMessageModel extends Model implements Serializable {
    private final static String TIPS_KEY = "BlogNewsTipMessageQueryTime";
    /**
     * Created when the class loads, so BaseApplication.Instance must be set before any member here
     * is touched, or class initialization fails.
     */
    private final static SharedPreferences sharedPreferences = BaseApplication.Instance.getSharedPreferences(
            TIPS_KEY, Context.MODE_PRIVATE);
    /*转发了*/
    public final static int TIP_FORWARD = 0;
    /*评论了*/
    public final static int TIP_COMMENT = 1;
    /*回复了你*/
    public final static int TIP_REPLYE = 2;
    /*赞了*/
    public final static int TIP_PRAISE = 3;
    /*@*/
    public final static int TIP_AT = 4;
    /*以分享到圈聊*/
    public final static int TIP_SHARE = 5;
    /*回复了你的赞*/
    public final static int TIP_PRAISE_REPLY = 6;
    public final static int TIP_SHARE_COMMENT = 8;
    @Column(name = "msgId")
    private String msgId;
    @Column(name = "blogId")
    private String blogId;
    @Column(name = "commentId")
    private String commentId;
    @Column(name = "actionType")
    private int actionType;
    @Column(name = "fromId")
    private String fromId;
    @Column(name = "fromName")
    private String fromName;
    @Column(name = "text")
    private String text;
    /**
     * Compared with the stored read mark, so it must use the same unit and clock as the value
     * passed to setReadAll.
     */
    @Column(name = "time")
    private long  time;
    @Column(name = "blogThumb")
    private String blogThumb;
    @Column(name = "blogBrief")
    private String blogBrief;
    @Column(name = "fromType")
    private int fromType = 0;
    @Column(name = "srcCommentId")
    private String srcCommentId;
    @Column(name = "deleteState")
    private int deleteState;

    public static List<BlogMessageModel> getMessageList() {
        return new Select().from(BlogMessageModel.class).orderBy("time desc").limit(100).execute();
    }

    public static List<BlogMessageModel> getUnreadMessageList(String sessionId) {
        // The comparison is strictly greater, so a message whose time equals the mark counts as
        // read.
        return new Select().from(BlogMessageModel.class).where("time>?", getLastQueryTime(sessionId))
                .orderBy("time desc").limit(100).execute();
    }

    public static Pair<BlogMessageModel, Integer> getLastUnreadMessage(String sessionId) {
        // Runs two separate queries: the newest unread message, which is null when there is none,
        // and the count of all unread rows without the 100 limit. For example, a mark of 1000 and
        // times 900, 1200 and 1500 give the 1500 message and a count of 2.
        BlogMessageModel model = new Select().from(BlogMessageModel.class).where("time>?", getLastQueryTime(sessionId))
                .orderBy("time desc").executeSingle();
        int count = new Select().from(BlogMessageModel.class).where("time>?", getLastQueryTime(sessionId))
                .orderBy("time desc").count();
        return new Pair<>(model, count);
    }

    public static int getUnreadMessageCount(String sessionId) {
        return new Select().from(BlogMessageModel.class).where("time>?", getLastQueryTime(sessionId))
                .orderBy("time desc").limit(100).count();

    }

    /**
     * commit writes to disk on the calling thread; the key includes the session id, so other
     * sessions keep their own marks.
     */
    public static void setReadAll(String sessionId, long time) {
        sharedPreferences.edit().putLong(TIPS_KEY + "_" + sessionId, time).commit();
    }

    public static long getLastQueryTime(String sessionId) {
        // Defaults to 0 for a session never marked, so every message with a positive time counts
        // as unread.
        return sharedPreferences.getLong(TIPS_KEY + "_" + sessionId, 0);
    }

    public static void clear() {
        // Deletes every message row but leaves the read marks in preferences untouched.
        new Delete().from(BlogMessageModel.class).execute();
    }

    public String getBlogId() {
        return blogId;
    }

    public void setBlogId(String blogId) {
        this.blogId = blogId;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getBlogThumb() {
        return blogThumb;
    }

    public void setBlogThumb(String blogThumb) {
        this.blogThumb = blogThumb;
    }

    public String getBlogBrief() {
        return blogBrief;
    }

    public void setBlogBrief(String blogBrief) {
        this.blogBrief = blogBrief;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public String getSrcCommentId() {
        return srcCommentId;
    }

    public void setSrcCommentId(String srcCommentId) {
        this.srcCommentId = srcCommentId;
    }

    public int getDeleteState() {
        return deleteState;
    }

    public void setDeleteState(int deleteState) {
        this.deleteState = deleteState;
    }
}
