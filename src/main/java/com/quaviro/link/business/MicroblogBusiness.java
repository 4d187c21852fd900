package com.quaviro.link.business;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.extension.ImageLoaderExtraHelper;
import com.quaviro.link.model.TweetInfo;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.blog.BlogHelper;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.http.BlogServiceV1;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.model.BlogCommentModel;
import com.quaviro.sled.model.BlogCommentV2Model;
import com.quaviro.sled.model.BlogModelV1;
import com.quaviro.sled.model.BlogReplyModel;
import com.quaviro.sled.model.BlogResourceModel;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ActionSheet;
import com.quaviro.sled.view.CommonDialog2;
import com.quaviro.sled.view.interfaces.IBlogItemAction;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The blog operations shared by the blog screens (BlogHelper extends it): praise, comment, forward,
 * follow, delete, favourite and the long-press menu, on the blog service (BlogServiceV1) and the
 * OData functions; and the lists a blog screen can show ({@link DisplayTypeV1}).
 */
public class MicroblogBusiness {
    public static final int BLOG_IMAGE_MAX_IMAGE_WIDTH = 360;
    public static final int BLOG_IMAGE_MAX_IMAGE_HEIGHT = 360;
    public static final int BLOG_IMAGE_MIN_IMAGE_WIDTH = 120;
    public static final int BLOG_IMAGE_MIN_IMAGE_HEIGHT = 120;
    public static final String SEND_BLOG_SUCCESS_ACTION = "com.quaviro.link.SEND_BLOG_SUCCESS";
    public static final String SEND_BLOG_FORWARD_SUCCESS_ACTION = "com.quaviro.link.SEND_BLOG_FORWARD_SUCCESS";
    public static final String SEND_BLOG_COMMENT_SUCCESS_ACTION = "com.quaviro.link.SEND_BLOG_COMMENT_SUCCESS";

    /** A list of blogs the blog screens show, with the service call that pages it. */
    public static class DisplayTypeV1 {
        public static final DisplayTypeV1 ALL = new DisplayTypeV1("all", R.string.blog_menu_all);
        public static final DisplayTypeV1 MY = new DisplayTypeV1("myprofile", R.string.mine);
        public static final DisplayTypeV1 FAVOR = new DisplayTypeV1("favor", R.string.blog_menu_favorite);
        public static final DisplayTypeV1 GROUP = new DisplayTypeV1("group", R.string.blog_text);
        public static final DisplayTypeV1 TOPIC = new DisplayTypeV1("topic", R.string.blog_menu_topic);
        public static final DisplayTypeV1 BLOG_LIST_DETAIL = new DisplayTypeV1("detail", R.string.blog_text);

        protected final String key;
        protected final int textId;

        protected DisplayTypeV1(String key, int textId) {
            this.key = key;
            this.textId = textId;
        }

        public String getKey() {
            return key;
        }

        public String getText() {
            return UITools.getLocaleTextResource(textId);
        }

        /** The list's id, under which its first page is cached. */
        public String getLabelId() {
            return key;
        }

        public int getNaviType() {
            return 0;
        }

        public Observable<DataResult2<List<JsonObject>>> getObservable(Map<String, Object> params) {
            BlogServiceV1.IBlogService service = BlogServiceV1.Instance;
            if (this == MY) return service.getMyProfileBlogList(params);
            if (this == FAVOR) return service.getFavorBlogList(params);
            if (this == TOPIC) return service.getTopicBlogList(params);
            if (this == BLOG_LIST_DETAIL) return service.getBlogListDetail(params);
            // the whole feed; a group's list is the feed with its groupId
            return service.getAllBlogList(params);
        }
    }

    /** Runs the task off the main thread; the result reaches {@code after} on the main thread. */
    public static void doTask(final BaseActivity activity, String message, final Method.Func<Boolean> task, final Method.Action1<Boolean> after) {
        final com.quaviro.sled.view.ProgressDialog dialog = message == null || activity == null ? null : new com.quaviro.sled.view.ProgressDialog(activity);
        if (dialog != null) {
            dialog.setMessage(message);
            dialog.show();
        }
        Observable.fromCallable(() -> {
            try {
                return Boolean.TRUE.equals(task.invoke());
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            if (dialog != null) dialog.dismiss();
            if (after != null) after.invoke(result);
        });
    }

    /** Praises the blog (or takes the praise back); {@code after} gets whether the server did it. */
    public static void praise(final boolean isPraise, String blogId, final Method.Action1<Boolean> after) {
        Observable<DataResult2<Object>> call = isPraise ? BlogServiceV1.Instance.blogPraise(blogId)
                : BlogServiceV1.Instance.blogCancelPraise(blogId);
        call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            if (!result.isSuccess())
                BaseApplication.Instance.postToast(result.getMessage(), Toast.LENGTH_SHORT);
            if (after != null) after.invoke(result.isSuccess());
        }, e -> {
            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.problem_with_network_please_check_and_retry), Toast.LENGTH_SHORT);
            if (after != null) after.invoke(false);
        });
    }

    /**
     * Sends a comment on the blog, or a reply to the comment {@code replyCommentId}; runs on the
     * calling thread. {@code after} gets the id of the user replied to when the server took it.
     */
    public static void comment(String blogId, BlogCommentModel comment, String replyCommentId, Method.Action1<String> after) {
        JsonObject body = new JsonObject();
        body.addProperty("blogId", blogId);
        body.addProperty("commentId", comment.getCommentId());
        body.addProperty("content", comment.getContent());
        if (!TextUtils.isEmpty(replyCommentId)) {
            body.addProperty("srcCommentId", replyCommentId);
            body.addProperty("repliedUserId", comment.getRepliedUserId());
        }
        DataResult2 result = BlogServiceV1.Instance.comment(body).blockingFirst();
        if (!result.isSuccess()) {
            BaseApplication.Instance.postToast(result.getMessage(), Toast.LENGTH_SHORT);
            return;
        }
        BaseApplication.Instance.sendBroadcast(new android.content.Intent(SEND_BLOG_COMMENT_SUCCESS_ACTION));
        if (after != null) after.invoke(comment.getRepliedUserId());
    }

    /**
     * Forwards the blog (or the comment or reply on it) as a new blog of the account with the
     * given words; {@code after} gets the new blog's id.
     */
    public static void forward(final BaseActivity context, BlogAccountModel account, BlogModelV1 blog, BlogCommentV2Model comment,
                               BlogReplyModel reply, String content, final Method.Action1<String> after) {
        if (blog == null) return;
        TweetInfo info = new TweetInfo();
        info.setForward(1);
        info.setSrcBlogId(blog.getBlogId());
        String words = content == null ? "" : content;
        if (reply != null) words += "//@" + reply.getUserName() + ":" + reply.getContent();
        else if (comment != null) words += "//@" + comment.getUserName() + ":" + comment.getContent();
        info.setContent(words);
        if (account != null) {
            info.setAccountInstanceId(account.getAccountId());
            info.setAccountType(account.getAccountType());
        }
        final String blogId = UUID.randomUUID().toString();
        MicroblogTweetManager.getInstance(context).tweetMicroblog(info, blogId, 0, new MicroblogTweetManager.MicroblogTweetListener() {
            @Override
            public void onTweetSuccess(String newBlogId, String blogInfo, List<BlogResourceModel> resources) {
                BaseApplication.Instance.sendBroadcast(new android.content.Intent(SEND_BLOG_FORWARD_SUCCESS_ACTION));
                if (after != null) after.invoke(newBlogId != null ? newBlogId : blogId);
            }

            @Override
            public void onTweetFailed(int errorCode, String message) {
                BaseApplication.Instance.postToast(message, Toast.LENGTH_SHORT);
            }
        });
    }

    /** Follows the account; runs on the calling thread. */
    public static boolean attention(String accountId, int accountType) {
        return BlogServiceV1.Instance.addAccountFollow(accountId, accountType).blockingFirst().isSuccess();
    }

    public static boolean cancelAttention(String accountId, int accountType) {
        return BlogServiceV1.Instance.deleteAccountFollow(accountId, accountType).blockingFirst().isSuccess();
    }

    /** Loads the blog account of the user from the server; runs on the calling thread. */
    public static void getBlogAccountModel(String accountId, Method.Action1<BlogAccountModel> success, Method.Action1<String> fail) {
        try {
            DataResult2<BlogAccountModel> result = BlogServiceV1.Instance.getUnitAccount(accountId).blockingFirst();
            if (result.isSuccess()) {
                if (success != null) success.invoke(result.getData());
                return;
            }
            if (fail != null) fail.invoke(result.getMessage());
        } catch (Exception e) {
            if (fail != null) fail.invoke(e.getMessage());
        }
    }

    /** The disk group a blog's files belong to: the group's, for a group blog. */
    public static String getDiskGroupId(BlogModelV1 blog) {
        return blog != null && blog.getAccountType() == BlogAccountModel.ACCOUNT_TYPE_GROUP ? blog.getAccountId() : null;
    }

    public static BlogModelV1 parseJsonToBlog(JSONObject json) {
        return json == null ? null : BlogHelper.jsonToBlogModel(JsonParser.parseString(json.toString()).getAsJsonObject());
    }

    public static DisplayImageOptions createDisplayImageOptions(BlogModelV1 blog) {
        return ImageLoaderExtraHelper.createDisplayImageOption(null);
    }

    /** Marks the comments on the account's blogs read (OData setCommentMeBlogIsRead); runs on the calling thread. */
    public static boolean setCommentMeBlogRead(BlogAccountModel account) throws Exception {
        JSONObject params = new JSONObject();
        params.put("accountId", account.getAccountId());
        JSONObject data = HttpRequestClient.doRequest("odata/setCommentMeBlogIsRead?$format=json", HttpRequest.HttpType.POST, params, null);
        return new JSONObject(data.getString("setCommentMeBlogIsRead")).getInt("s") == 1;
    }

    /** Deletes the blog, the question asked before by its caller; {@code after} gets whether it was deleted, and the blog id. */
    public static void deleteBlog(final BaseActivity activity, final String blogId, final Method.Action2<Boolean, String> after) {
        run(() -> BlogServiceV1.Instance.deleteBlog(blogId), blogId, after);
    }

    /** Deletes the comment or reply, the question asked before by its caller; {@code after} gets whether it was deleted, and the comment id. */
    public static void deleteComment(Context context, final String commentId, final Method.Action2<Boolean, String> after) {
        run(() -> BlogServiceV1.Instance.deleteComment(commentId), commentId, after);
    }

    interface Call {
        Observable<DataResult2> get();
    }

    static void confirm(Context context, int question, final Call call, final String id, final Method.Action2<Boolean, String> after) {
        new CommonDialog2.Builder(context).setMessage(question).setPositiveButton(R.string.ok).setNegativeButton(R.string.cancel)
                .setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View v, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) run(call, id, after);
                    }
                }).create().show();
    }

    static void run(Call call, final String id, final Method.Action2<Boolean, String> after) {
        call.get().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(result.isSuccess() ? R.string.delete_success : R.string.delete_fail), Toast.LENGTH_SHORT);
            if (after != null) after.invoke(result.isSuccess(), id);
        }, e -> {
            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.delete_fail), Toast.LENGTH_SHORT);
            if (after != null) after.invoke(false, id);
        });
    }

    /**
     * The long-press menu of a blog: copy its text, favourite it or take it out of the favourites,
     * and delete it when {@code canDelete}; {@code after} gets the chosen item's text and whether it
     * was done.
     */
    public static void showBlogLongClickOperations(final Context context, View anchor, IBlogItemAction item, boolean canDelete,
                                                   final BlogModelV1 blog, final Method.Action2<String, Boolean> after) {
        final List<String> items = new ArrayList<>();
        items.add(UITools.getLocaleTextResource(R.string.copy));
        items.add(UITools.getLocaleTextResource(blog.isFavor() ? R.string.cancel_favorite : R.string.blog_menu_favorite));
        if (canDelete) items.add(UITools.getLocaleTextResource(R.string.delete_blog));
        final ActionSheet sheet = new ActionSheet(context);
        sheet.show(items.toArray(new String[0]), new Method.Action1<Integer>() {
            @Override
            public void invoke(Integer which) {
                sheet.hide();
                final String name = items.get(which);
                if (which == 0) {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(android.content.ClipData.newPlainText(null, blog.getContent()));
                    if (after != null) after.invoke(name, true);
                } else if (which == 1) {
                    favor(!blog.isFavor(), blog, name, after);
                } else {
                    confirm(context, R.string.sure_to_delete_the_dynamic, () -> BlogServiceV1.Instance.deleteBlog(blog.getBlogId()), blog.getBlogId(), (deleted, id) -> {
                        if (after != null) after.invoke(name, deleted);
                    });
                }
            }
        });
    }

    /** Favourites the blog or takes it out of the favourites (OData favorBlog, cancelFavorBlog). */
    static void favor(final boolean favor, final BlogModelV1 blog, final String name, final Method.Action2<String, Boolean> after) {
        final String function = favor ? "favorBlog" : "cancelFavorBlog";
        Observable.fromCallable(() -> {
            JSONObject params = new JSONObject();
            params.put("blogId", blog.getBlogId());
            JSONObject data = HttpRequestClient.doRequest("odata/" + function + "?$format=json", HttpRequest.HttpType.POST, params, null);
            return new JSONObject(data.getString(function)).getInt("s") == 1;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(done -> {
            if (done) blog.setFavor(favor);
            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(favor ? (done ? R.string.favorite_success : R.string.collect_fail)
                    : (done ? R.string.canceled : R.string.cancel_fail)), Toast.LENGTH_SHORT);
            if (after != null) after.invoke(name, done);
        }, e -> {
            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(favor ? R.string.collect_fail : R.string.cancel_fail), Toast.LENGTH_SHORT);
            if (after != null) after.invoke(name, false);
        });
    }
}
