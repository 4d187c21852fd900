package com.quaviro.sled.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.blog.BlogHelper;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.dao.MicroblogOperateApi;
import com.quaviro.sled.fragment.BlogAboutMeFragment;
import com.quaviro.sled.fragment.BlogCardFragment;
import com.quaviro.sled.fragment.BlogCommentDetailedFragment;
import com.quaviro.sled.fragment.BlogDetailed2Fragment;
import com.quaviro.sled.fragment.BlogEditFragment;
import com.quaviro.sled.fragment.BlogMainFavorFragment;
import com.quaviro.sled.fragment.BlogMainFragmentNoTab;
import com.quaviro.sled.fragment.GroupBlogListFragment;
import com.quaviro.sled.fragment.MyDraftsFragment;
import com.quaviro.sled.fragment.BlogTopicFragment;
import com.quaviro.sled.fragment.BlogTopicListFragment;
import com.quaviro.sled.fragment.HotBlogRecommendFragment;
import com.quaviro.sled.fragment.MicroblogAttentionFragment;
import com.quaviro.sled.fragment.MicroblogFansFragment;
import com.quaviro.sled.fragment.MicroblogProjectTopicListFragment;
import com.quaviro.sled.fragment.ProjectDetailedFragment;
import com.quaviro.sled.fragment.BlogViewPermissionsFragment;
import com.quaviro.sled.http.BlogServiceV1;
import com.quaviro.sled.http.BlogServiceV1Business;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.model.BlogModelV1;
import com.quaviro.sled.model.DBlogLabelModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.module.empty.EmptyApi;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.tweet.SharedToBlogActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The microblog module: the blog screens (feed, favourites, compose, detail, a group's blogs), the
 * blog account and labels synced at sign-in, and the blog operations of BlogHelper.
 */
public class MicroblogApi extends EmptyApi implements IMicroblogApi {
    @Override
    public String getModuleName() {
        return UITools.getLocaleTextResource(R.string.blog_text);
    }

    @Override
    public boolean isEnable() {
        return true;
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void tweetMicroblog(Activity context) {
        BlogHelper.startTweetActivity(context);
    }

    @Override
    public void tweetDprtMicroblog(Activity context, String dprtId, String dprtName) {
        BlogHelper.tweetDprtWbActivity(context, dprtId, dprtName);
    }

    @Override
    public void tweetGroupMicroblog(Activity context, String groupId, String groupName) {
        BlogHelper.tweetGroupWbActivity(context, groupId, groupName);
    }

    @Override
    public SpannableStringBuilder transformBlogContent(Context context, String content) {
        return new SpannableStringBuilder(BlogHelper.getBlogText(content));
    }

    /** Opens the compose screen with the shared text and the shared file attached. */
    @Override
    public void shareToWb(Activity activity, String text, String path) {
        Intent intent = getTweetActivityIntent(activity);
        intent.putExtra("content", text);
        if (!TextUtils.isEmpty(path)) intent.putExtra("picPath", path);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public ABlogListFragment createBlogListFragment(String type, String group, String extra, HashMap<String, String> defaultQuery, BlogListFragmentListener listener) {
        return null;
    }

    @Override
    public IBlogItemView createBlogItemView(Context context) {
        // the blog lists use their own item view
        return null;
    }

    @Override
    public void shareBlogToChat(Activity activity, BlogModelV1 blogModel) {
        BlogHelper.shareBlogToChat(activity, blogModel);
    }

    @Override
    public Intent getBlogDetailIntent(Context context) {
        return NormalFragmentActivity.makeIntent(context, BlogDetailed2Fragment.class);
    }

    @Override
    public Intent getBlogCommentDetailIntent(Context context) {
        return NormalFragmentActivity.makeIntent(context, BlogCommentDetailedFragment.class);
    }

    @Override
    public Intent getSharedToWbActivity(Context context) {
        return new Intent(context, SharedToBlogActivity.class);
    }

    @Override
    public Intent getTweetActivityIntent(Context context) {
        Intent intent = NormalFragmentActivity.makeIntent(context, BlogEditFragment.class);
        intent.putExtra("type", 2);
        return intent;
    }

    @Override
    public void startBlogDetail(Context context, String blogId) {
        startBlogDetail(context, blogId, null, null, false);
    }

    @Override
    public void startBlogDetail(Context context, String blogId, String type, String extra, boolean showWriteActionSheet) {
        Intent intent = getBlogDetailIntent(context);
        intent.putExtra("intent_blog_id", blogId);
        start(context, intent);
    }

    @Override
    public void startBlogListDetail(Context context, String blogId) {
        Intent intent = NormalFragmentActivity.makeIntent(context, HotBlogRecommendFragment.class);
        intent.putExtra(HotBlogRecommendFragment.BLOG_IDS, blogId);
        start(context, intent);
    }

    @Override
    public void startBlogListActivity(Context context, String title, String groupId, String type, String extra, HashMap<String, String> queryMap) {
        startGroupBlogListActivity(context, title, groupId, type, extra, queryMap);
    }

    @Override
    public void startGroupBlogListActivity(Context context, DGroupModel groupModel) {
        startGroupBlogListActivity(context, groupModel.getName(), groupModel.getGroupId(), null, null, null);
    }

    @Override
    public void startGroupBlogListActivity(Context context, String title, String groupId, String type, String extra, HashMap<String, String> queryMap) {
        HashMap<String, String> params = queryMap != null ? queryMap : new HashMap<String, String>();
        params.put("groupId", groupId);
        params.put("groupName", title);
        Intent intent = NormalFragmentActivity.makeIntent(context, GroupBlogListFragment.class);
        intent.putExtra("title", title);
        intent.putExtra("params", params);
        start(context, intent);
    }

    @Override
    public boolean cancelAttention(String account, int accountType) {
        return BlogHelper.cancelAttention(account, accountType);
    }

    @Override
    public boolean isAttention(String account) {
        BlogAccountModel model = MicroblogOperateApi.getBlogAccountModelByAccountId(account);
        return model != null && model.getIsFollow() == 1;
    }

    @Override
    public void doAttention(final boolean isAttent, final String account, final int accountType, boolean showMsg) {
        new Thread() {
            @Override
            public void run() {
                if (isAttent) BlogHelper.attention(account, accountType);
                else BlogHelper.cancelAttention(account, accountType);
            }
        }.start();
    }

    @Override
    public void attentAccount(Context context, final String account, final Method.Action1 callback) {
        new Thread() {
            @Override
            public void run() {
                boolean done = BlogHelper.attention(account, 1);
                if (callback != null) callback.invoke(done);
            }
        }.start();
    }

    @Override
    public boolean blogCanForward(BlogModelV1 model, int mediaType) {
        return BlogHelper.blogCanForward(model, mediaType);
    }

    @Override
    public DMessageModel createShareBlogToChatMsg(Activity sourceActivity, BlogModelV1 blogModel, String toChatId, String toChatTitle, String toChatLogoFile, int toChatType, int messageType) {
        return null;
    }

    @Override
    public void startBlogMainActivity(Context context) {
        start(context, getBlogMainActivityIntent(context));
    }

    @Override
    public Intent makeBlogMainIntent(Context context) {
        return getBlogMainActivityIntent(context);
    }

    @Override
    public Intent getBlogMainActivityIntent(Context context) {
        return NormalFragmentActivity.makeIntent(context, BlogMainFragmentNoTab.class);
    }

    @Override
    public Intent getFavorBlogMainActivityIntent(Context context) {
        return NormalFragmentActivity.makeIntent(context, BlogMainFavorFragment.class);
    }

    @Override
    public void startTweetActivity(Context context, BlogAccountModel blogAccountModel) {
        BlogHelper.startTweetActivity(context, blogAccountModel);
    }

    @Override
    public void startBlogSquare(Context context) {
        startBlogMainActivity(context);
    }

    @Override
    public Intent makeBlogTopicMainIntent(Context context) {
        return NormalFragmentActivity.makeIntent(context, BlogTopicFragment.class);
    }

    @Override
    public Intent makeBlogTopicListIntent(Context context, String topicTitle, String topicId) {
        Intent intent = NormalFragmentActivity.makeIntent(context, BlogTopicListFragment.class);
        intent.putExtra("topicTitle", topicTitle);
        intent.putExtra("topicId", topicId);
        return intent;
    }

    @Override
    public void goBlogTopicListActivity(Context context, String topicTitle) {
        start(context, makeBlogTopicListIntent(context, topicTitle, null));
    }

    @Override
    public Intent makeSetBlogViewPermissionsIntent(Context context, String selectorJsonData) {
        return NormalFragmentActivity.makeIntent(context, BlogViewPermissionsFragment.class).putExtra("userId", selectorJsonData);
    }

    @Override
    public Intent makeSetBlogViewPermissionsListFragment(Context context, String selectorJsonData) {
        return NormalFragmentActivity.makeIntent(context, MicroblogFansFragment.class).putExtra("access", selectorJsonData);
    }

    @Override
    public void goProjectDetailActivity(Context context, String projectId) {
        start(context, NormalFragmentActivity.makeIntent(context, ProjectDetailedFragment.class).putExtra("topicId", projectId));
    }

    @Override
    public void goBlogAboutMeActivity(Context context, BlogAccountModel blogAccountModel, String url, String title) {
        Intent intent = NormalFragmentActivity.makeIntent(context, BlogAboutMeFragment.class);
        intent.putExtra("model", blogAccountModel);
        intent.putExtra("interface_str", url);
        intent.putExtra("title", title);
        start(context, intent);
    }

    @Override
    public void startBlogAboutMeActivity(Activity context, BlogAccountModel blogAccountModel, String url, String title) {
        goBlogAboutMeActivity(context, blogAccountModel, url, title);
    }

    @Override
    public void checkHasNewBlog() {
    }

    /** navbarType 0: the user's projects, titled projectId (My project); else the project that projectId names (a post's $name$). */
    @Override
    public void goMicroblogProjectTopicListActivity(Context context, String projectId, int navbarType) {
        start(context, navbarType == 0
                ? NormalFragmentActivity.makeIntent(context, MicroblogProjectTopicListFragment.class).putExtra("pname", projectId).putExtra("type", 0)
                : NormalFragmentActivity.makeIntent(context, ProjectDetailedFragment.class).putExtra("topicName", projectId));
    }

    @Override
    public void setCommentMeBlogIsRead(String boxId) {
    }

    @Override
    public void setMentionMeBlogIsRead(String boxId) {
    }

    /** Keeps the blog account the JSON describes. */
    @Override
    public void saveBlogAccountModelData(Context context, JSONObject jsonObject) {
        BlogAccountModel model = new Gson().fromJson(jsonObject.toString(), BlogAccountModel.class);
        model.save();
    }

    @Override
    public void getBlogAccountModel(String tagName, boolean isBack, boolean cacheOnly, Method.Action1<BlogAccountModel> onSuccess) {
        BlogAccountModel cached = MicroblogOperateApi.getBlogAccountModelByAccountId(tagName);
        if (cacheOnly || cached != null) {
            onSuccess.invoke(cached);
            return;
        }
        BlogHelper.getBlogAccountModel(tagName, onSuccess, null);
    }

    /** Loads the user's own blog account from the blog service and keeps it as the current one. */
    @Override
    public void syncBlogAccountData(String userId) throws Throwable {
        DataResult2<BlogAccountModel> result = BlogServiceV1.Instance.getUnitAccount(userId).blockingFirst();
        if (!result.isSuccess() || result.getData() == null) return;
        BlogAccountModel account = result.getData();
        account.setIsSelf(1);
        account.save();
        CommonStatic.currBlogAccount = account;
    }

    @Override
    public JSONObject getSelfNotReadCount() {
        return null;
    }

    @Override
    public boolean syncSelfNotReadCount(Context context) {
        return false;
    }

    @Override
    public void syncBlogLabelsAfterupgrade() {
        syncBlogLabels(false);
    }

    /** Keeps the blog labels of the blog service. */
    @Override
    public void syncBlogLabels(boolean defaultChecked) {
        DataResult2<List<DBlogLabelModel>> result = BlogServiceV1.Instance.getLabelList().blockingFirst();
        if (!result.isSuccess() || result.getData() == null) return;
        for (DBlogLabelModel label : result.getData()) label.save();
    }

    /** Keeps the account's counts of the blogs that mention it and of the comments to it, as My posts shows them. */
    @Override
    public boolean saveMicroblogNotReadData(Context context, JSONObject jsonObject) {
        String account = jsonObject.optString("accountId") + jsonObject.optInt("accountType");
        SharedPrefManager prefs = SharedPrefManager.getInstance(context);
        prefs.setDynamicMentionNum(account, jsonObject.optInt("mentionCount"));
        prefs.setDynamicCommentNum(account, jsonObject.optInt("commentCount"));
        return true;
    }

    @Override
    public void startMicroblogCardActivity(Activity context, String tagName, BlogAccountModel blogAccountModel, int startActivityForResultCode) {
        Intent intent = NormalFragmentActivity.makeIntent(context, BlogCardFragment.class);
        intent.putExtra("model", blogAccountModel);
        context.startActivityForResult(intent, startActivityForResultCode);
    }

    @Override
    public void goMicroblogCardActivity(Context context, String accountName, String accountId, int accountType) {
        Intent intent = NormalFragmentActivity.makeIntent(context, BlogCardFragment.class);
        intent.putExtra("id", accountId);
        intent.putExtra("account_type", accountType);
        intent.putExtra("title", accountName);
        start(context, intent);
    }

    @Override
    public void goMicroblogAttentionActivity(Context context) {
        Intent intent = NormalFragmentActivity.makeIntent(context, MicroblogAttentionFragment.class);
        intent.putExtra("model", CommonStatic.currBlogAccount);
        start(context, intent);
    }

    @Override
    public void goMicroblogFansActivity(Context context) {
        Intent intent = NormalFragmentActivity.makeIntent(context, MicroblogFansFragment.class);
        intent.putExtra("model", CommonStatic.currBlogAccount);
        start(context, intent);
    }

    @Override
    public void goMicroblogEditActivity(Context context, String tagName) {
        start(context, getTweetActivityIntent(context));
    }

    @Override
    public void goMicroblogMyDraftsActivity(Context context) {
        start(context, NormalFragmentActivity.makeIntent(context, MyDraftsFragment.class));
    }

    @Override
    public void startSharedToWbActivity(Context context, String blogId) {
        Intent intent = getTweetActivityIntent(context);
        intent.putExtra("content", blogId);
        start(context, intent);
    }

    @Override
    public void startMicroblogPictureActivity(Activity context, View view, int startPosition, ArrayList<String> smallUrls,
                                              ArrayList<String> originalUrls, ArrayList<String> originalFileNames, boolean isModifyMode) {
        BlogHelper.startMicroblogPictureActivity(context, view, true, startPosition, originalUrls, smallUrls, originalFileNames, isModifyMode);
    }
}
