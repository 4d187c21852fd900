/*
 * Opens microblog screens for two kinds of action. BlogMessage opens a blog or one of its comments
 * from its parameters. Any other name routed here, such as HotBlogRecommend, passes the blogIds
 * value to the microblog module's list detail.
 */
package com.quaviro.sled.service.action;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quaviro.sled.module.ModuleApiManager;

public class BlogDetailActionInvoker extends BaseActionInvoker {
    public BlogDetailActionInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() {
        if ("BlogMessage".equals(actionName)) {
            handleBlogMessage();
        } else {
            handleHotBlogRecommend();
        }
    }

    /**
     * 热门微博消息处理，打开微博详情
     */
    private void handleHotBlogRecommend() {
        // Any failure from the microblog module is printed, not passed on.
        try {
            String blogIds = params.getProperty("blogIds");
            ModuleApiManager.getMicroblogApi().startBlogListDetail(context, blogIds);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 处理微博消息的跳转，跳转到微博详情界面, 如果是评论消息，会跳转到评论界面
     */
    private void handleBlogMessage() {
        String blogId = params.getProperty("blogId");
        String msgType = params.getProperty("msgType");
        String commentId = null, srcCommentId = null;
        if (params.containsKey("commentId")) {
            commentId = params.getProperty("commentId");
        }
        if (params.containsKey("srcCommentId")) {
            srcCommentId = params.getProperty("srcCommentId");
        }
        Intent intent = null;
        // With srcCommentId present, the comment page opens on srcCommentId and commentId is
        // passed as the reply id. With commentId alone, commentId is the comment id. With only
        // blogId, the blog detail opens. For example, blogId=5, commentId=9, srcCommentId=7 gives
        // comment id 7 and reply id 9.
        if (!TextUtils.isEmpty(commentId) && !TextUtils.isEmpty(blogId) && !TextUtils.isEmpty(srcCommentId)) {
            //跳转到评论详情
            intent = ModuleApiManager.getMicroblogApi().getBlogCommentDetailIntent(context);
            intent.putExtra("intent_comment_id", srcCommentId);
            intent.putExtra("intent_reply_id", commentId);
        } else if (!TextUtils.isEmpty(commentId) && !TextUtils.isEmpty(blogId)) {
            //跳转到评论详情
            intent = ModuleApiManager.getMicroblogApi().getBlogCommentDetailIntent(context);
            intent.putExtra("intent_comment_id", commentId);
        } else if (!TextUtils.isEmpty(blogId)) {
            //跳转到微博详情
            intent = ModuleApiManager.getMicroblogApi().getBlogDetailIntent(context);
        }
        // Without a blogId, no screen opens and the action does nothing.
        if (intent == null) {
            return;
        }
        intent.putExtra("intent_blog_id", blogId);
        intent.putExtra("intent_from_share", true);
        if (!TextUtils.isEmpty(msgType)) {
            intent.putExtra("msgType", msgType);
        }
        context.startActivity(intent);
    }
}
