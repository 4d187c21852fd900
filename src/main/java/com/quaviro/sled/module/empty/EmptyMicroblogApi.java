/*
 * Implements IMicroblogApi on top of EmptyApi with fixed behaviour: most methods call the
 * inherited doNothing, some have empty bodies, and each value-returning method gives back a
 * constant. The boolean queries blogCanForward, isAttention and cancelAttention report false,
 * while syncSelfNotReadCount and saveMicroblogNotReadData report true. Intent getters split three
 * ways: some return null, some return a NormalFragmentActivity intent for TestFragment, and
 * getSharedToWbActivity returns a new empty Intent. There are no fields, so no call depends on
 * another having run.
 */
package com.quaviro.sled.module.empty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.common.R;
import com.quaviro.sled.fragment.TestFragment;
import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.model.BlogModelV1;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.module.IBlogItemView;
import com.quaviro.sled.module.IMicroblogApi;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class EmptyMicroblogApi extends EmptyApi implements IMicroblogApi {
    @Override
    public void shareBlogToChat(Activity context, BlogModelV1 blog) {
        doNothing();
    }

    @Override
    public DMessageModel createShareBlogToChatMsg(Activity activity, BlogModelV1 spreadBlogModel, String toCompany, String toUserId, String toUserName, int toUserType, int spreadType) {
        // Returns null without calling doNothing, whatever blog and recipient are given. A caller
        // that sends the built message must check for null first.
        return null;
    }

    @Override
    public String getModuleName() {
        // The name comes from the blog_text string resource through UITools.getLocaleTextResource.
        return UITools.getLocaleTextResource(R.string.blog_text);
    }

    @Override
    public boolean blogCanForward(BlogModelV1 blog, int blogType) {
        // Returns false for every blog and blogType, so callers gating a forward action on this
        // never enable it.
        return false;
    }

    @Override
    public Intent getFavorBlogMainActivityIntent(Context context) {
        doNothing();
        // Gives back a startable TestFragment intent rather than null. getBlogMainActivityIntent
        // below does the same.
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public void startBlogMainActivity(Context context) {
doNothing();
    }

    @Override
    public Intent getBlogMainActivityIntent(Context context) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public void tweetMicroblog(Activity activity) {
        doNothing();
    }

    @Override
    public void tweetGroupMicroblog(Activity activity, String groupId, String groupName) {
        doNothing();
    }

    @Override
    public void tweetDprtMicroblog(Activity activity, String dprtId, String dprtName) {
        doNothing();
    }

    @Override
    public void goMicroblogCardActivity(Context context, String intance, String companyId, int level) {
        doNothing();
    }

    @Override
    public void startMicroblogCardActivity(Activity context, String instanceId, BlogAccountModel user, int reqCode) {
        doNothing();
    }

    @Override
    public void goMicroblogAttentionActivity(Context context) {
        doNothing();
    }

    @Override
    public void goMicroblogFansActivity(Context context) {
        doNothing();
    }

    @Override
    public void goMicroblogEditActivity(Context context, String draftId) {
        doNothing();
    }

    @Override
    public void goMicroblogMyDraftsActivity(Context context) {
doNothing();
    }

    @Override
    public void goBlogAboutMeActivity(Context context, BlogAccountModel user, String url, String title) {
doNothing();
    }

    @Override
    public void startBlogAboutMeActivity(Activity context, BlogAccountModel user, String url, String title) {
        doNothing();
    }

    @Override
    public void goMicroblogProjectTopicListActivity(Context context, final String projectId, int projectType) {
        doNothing();
    }

    @Override
    public void goProjectDetailActivity(Context context, String projectId) {
        doNothing();
    }

    @Override
    public void syncBlogAccountData(String targetId) throws Throwable {
        doNothing();
    }

    @Override
    public JSONObject getSelfNotReadCount() {
        doNothing();
        // Returns null rather than an empty JSONObject. Code that reads counts from the result
        // must check for null before calling getInt or similar.
        return null;
    }

    @Override
    public boolean syncSelfNotReadCount(Context context) {
        doNothing();
        // Reports true although this body syncs nothing itself; the context is never read.
        return true;
    }

    @Override
    public boolean saveMicroblogNotReadData(Context context, JSONObject data) {
        doNothing();
        // Reports true while the data object is never read, so nothing from it is kept here.
        return true;
    }

    @Override
    public void saveBlogAccountModelData(Context cotnext, JSONObject data) {
        doNothing();
    }

    @Override
    public boolean isAttention(String instanceId) {
        doNothing();
        // Returns false for every instanceId.
        return false;
    }

    @Override
    public boolean cancelAttention(String instanceId, int type) {
        doNothing();
        // Returns false for any instanceId and type.
        return false;
    }

    @Override
    public void setCommentMeBlogIsRead(String id) {
        doNothing();
    }

    @Override
    public void setMentionMeBlogIsRead(String id) {
        doNothing();
    }

    @Override
    public IMicroblogApi.ABlogListFragment createBlogListFragment(String titleKey,
                                                      String defaultLogoUrl,
                                                      String defaultPageTitleKey,
                                                      HashMap<String, String> remap,
                                                      IMicroblogApi.BlogListFragmentListener listener) {
        doNothing();
        // None of titleKey, defaultLogoUrl, defaultPageTitleKey, remap or listener is used. The
        // null result must be checked before the fragment is added to any container.
        return null;
    }

    @Override
    public Intent getBlogDetailIntent(Context context) {
        doNothing();
        return null;
    }

    @Override
    public Intent getBlogCommentDetailIntent(Context context) {
        // Returns null like getBlogDetailIntent, but without the doNothing call.
        return null;
    }
    @Override
    public void startBlogDetail(Context context,String blogId) {
doNothing();
    }

    @Override
    public void shareToWb(Activity activity, String text, String imgPath) {
        doNothing();
    }

    @Override
    public void startMicroblogPictureActivity(Activity activity, View smoothView, int index, ArrayList<String> origImgs, ArrayList<String> thumImgs, ArrayList<String> diskGroupIds, boolean isCanPublish) {
        doNothing();
    }

    @Override
    public void startTweetActivity(Context context, BlogAccountModel user) {
        doNothing();
    }

    @Override
    public Intent getTweetActivityIntent(Context context) {
        doNothing();
        return null;
    }

    @Override
    public void startBlogListActivity(Context context, String pageTitle, String defaultLogoUrl, String titleKey, String defaultTitle, HashMap<String, String> remap) {
        doNothing();
    }

    @Override
    public void startGroupBlogListActivity(Context context, DGroupModel groupModel) {
        doNothing();
    }

    @Override
    public void startGroupBlogListActivity(Context context, String pageTitle, String defaultLogoUrl, String titleKey, String defaultTitle, HashMap<String, String> remap) {
        doNothing();
    }

    @Override
    public void attentAccount(Context context, String accountId, Method.Action1 onSuccess) {
        // onSuccess is never invoked, so a caller that continues only from that callback does not
        // continue.
        doNothing();
    }

    @Override
    public void syncBlogLabels(boolean force) {
        doNothing();
    }

    @Override
    public void syncBlogLabelsAfterupgrade() {
        doNothing();
    }

    @Override
    public IBlogItemView createBlogItemView(Context context) {
        doNothing();
        // Returns null for any context; a list adapter using this must supply its own view when
        // the result is null.
        return null;
    }

    @Override
    public void startBlogSquare(Context context) {
        doNothing();
    }

    @Override
    public void goBlogTopicListActivity(Context context,String blogTopicId) {
        doNothing();
    }

    /**
     * Empty body, so no check for new blogs is made.
     */
    @Override
    public void checkHasNewBlog() {

    }

    /**
     * The action1 callback is never called, so a caller expecting a BlogAccountModel through it
     * receives none, whatever isSelf and sync are.
     */
    @Override
    public void getBlogAccountModel(String accountId, boolean isSelf, boolean sync, Method.Action1<BlogAccountModel> action1) {

    }

    @Override
    public void startBlogListDetail(Context context, String blogIds) {

    }

    @Override
    public void startSharedToWbActivity(Context context, String sharedToWbText) {

    }

    @Override
    public Intent getSharedToWbActivity(Context context) {
        // Returns a non-null Intent with no action or component set.
        return new Intent();
    }

    @Override
    public Intent makeBlogMainIntent(Context context) {
        doNothing();
        return null;
    }

    @Override
    public Intent makeBlogTopicMainIntent(Context context) {
        return null;
    }

    @Override
    public Intent makeBlogTopicListIntent(Context context, String blogTopic,String blogTopicTalkId) {
        return null;
    }

    @Override
    public SpannableStringBuilder transformBlogContent(Context context, String content) {
        // Returns null instead of a transformed copy of content. Callers that display the result
        // need their own fallback to the raw text.
        return null;
    }

    @Override
    public void startBlogDetail(Context context, String blogId, String type, String replyId, boolean isComment) {

    }

    @Override
    public void doAttention(boolean isAttention, String accountId, int accountType, boolean refreshNewsApp) {

    }

    @Override
    public Intent makeSetBlogViewPermissionsIntent(Context context, String blogInfo) {
        // Both view-permission builders ignore blogInfo and return a TestFragment intent without
        // extras.
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent makeSetBlogViewPermissionsListFragment(Context context, String blogInfo) {
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

}
