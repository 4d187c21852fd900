package com.quaviro.sled.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.model.BlogModelV1;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.util.Method;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Microblog module contract; the fragment base class and listener it exposes are nested here so
 * implementers share them.
 */
public interface IMicroblogApi {

    void tweetMicroblog(Activity context);
    void tweetDprtMicroblog(Activity context, String dprtId, String dprtName);
    void tweetGroupMicroblog(Activity context, String groupId, String groupName);
    SpannableStringBuilder transformBlogContent(Context context, String content);
    void shareToWb(Activity activity, String targetName, String content);

    /**
     * Nested in the interface, so it is implicitly public and static; concrete list fragments
     * extend it.
     */
    abstract class ABlogListFragment extends Fragment{
        /**
         * Stays null until setBlogListFragmentListener is called, so subclasses must null-check
         * before calling it.
         */
        protected BlogListFragmentListener listener;
        
        public void setBlogListFragmentListener(BlogListFragmentListener listener) {

            // Replaces any earlier listener; passing null detaches it.
            this.listener = listener;
        }
        
        /**
         * Subclasses trigger the load here; the listener receives first-page and more-page
         * callbacks.
         */
        public abstract void loadData();
		/**
		 * The type and extra strings match the type and extra request parameters used by
		 * createBlogListFragment.
		 */
		public abstract void setting(String type, String extra);
    }

    /**
     * Callbacks that separate the first page load from loading more pages.
     */
    interface BlogListFragmentListener{
        void onLoadFirstData();
        void onLoadMoreData();
    }
    
    /**
     * 创建一个 ABlogListFragment
     * @param type          请求 参数 type
     * @param group         请求 参数 groupId
     * @param extra         请求 extend 扩展参数
     * @param defaultQuery  请求参数 Map
     * @param listener      BlogListFragmentListener
     * @return              ABlogListFragment
     */
    ABlogListFragment createBlogListFragment(final String type, final String group, String extra,
                                             HashMap<String, String> defaultQuery, BlogListFragmentListener listener);
    /**
     * 测试接口：主要是返回一个自定义的微博展示View.这里返回个null即可。业务会根据这个null，来使用原来的布局。
     * @param context         context
     * @return          IBlogItemView
     */
    IBlogItemView createBlogItemView(Context context);
    
    /**
     * Shares a blog through the chat module; see createShareBlogToChatMsg for building the message
     * itself.
     */
    void shareBlogToChat(Activity activity, BlogModelV1 blogModel);
    
    Intent getBlogDetailIntent(Context context);

    Intent getBlogCommentDetailIntent(Context context);
    
    Intent getSharedToWbActivity(Context context);
    
    Intent getTweetActivityIntent(Context context);

    /**
     * 启动微博详情页
     * @param context       context
     * @param blogId        微博 Id
     */
    void startBlogDetail(Context context, String blogId);
    /**
     * 启动微博详情页
     * @param context       context
     * @param blogId        微博 Id
     * @param type          参数 type
     * @param extra         参数 extend
     * @param showWriteActionSheet     是否显示 评论 和 转发 弹出窗口
     */
    void startBlogDetail(Context context, String blogId, String type, String extra, boolean showWriteActionSheet);
    /**
     * Takes only a blog id, unlike the startBlogDetail overloads with type, extra and action-sheet
     * flags.
     */
    void startBlogListDetail(Context context, String blogId);

    void startBlogListActivity(Context context, String title, String groupId, String type,
                               String extra, HashMap<String, String> queryMap);

    /**
     * 群微博列表页
     * @param context           context
     * @param groupModel        群（参数 groupId）
     */
    void startGroupBlogListActivity(Context context, DGroupModel groupModel);
    /**
     * 群微博列表页
     * @param context           context
     * @param title             导航标题
     * @param groupId           参数 groupId
     * @param type              参数 type
     * @param extra             参数 extend
     * @param queryMap
     */
    void startGroupBlogListActivity(Context context, String title, String groupId, String type,
                                    String extra, HashMap<String, String> queryMap);
    /**
     * 取消关注
     * @param account       账户 或 企业 id
     * @param accountType   账号类型
     */
    boolean cancelAttention(String account, int accountType);
    /**
     * 状态：指定的账户或者企业或者话题是否已关注
     * @param account       账号
     * @return              true：已关注。false：未关注。
     */
    boolean isAttention(String account);
    /**
     * 关注操作
     * @param isAttent          要操作的 状态
     * @param account           账号 Id
     * @param accountType       账号类型
     * @param showMsg           是否显示异常信息提示
     */
    void doAttention(final boolean isAttent, String account, int accountType, boolean showMsg);

    /**
     * 关注操作
     * @param context           context
     * @param account           账号 Id
     * @param callback
     */
    void attentAccount(Context context, String account, Method.Action1 callback);

    /**
     * 微博是否可以转发。
     * @param model
     * @param mediaType     MicroblogMedia.MEDIA_TYPE_TOPIC                  微博
     *                      MicroblogMedia.MEDIA_TYPE_TOPIC_COMMENT          微博评论
     *                      MicroblogMedia.MEDIA_TYPE_MEDIA_TYPE_USER        微博回复
     *                      MicroblogMedia.MEDIA_TYPE_ACCOUNT                微博账号
     *                      MicroblogMedia.MEDIA_TYPE_TOPIC_COMMENT_REPLY    微博评论回复
     * @return
     */
    boolean blogCanForward(BlogModelV1 model, int mediaType);
    
    /**
     * Returns the DMessageModel rather than sending it, so the caller decides how to send it.
     */
    DMessageModel createShareBlogToChatMsg(final Activity sourceActivity, BlogModelV1 blogModel, final String toChatId,
    		final String toChatTitle, final String toChatLogoFile, final int toChatType, final int messageType);

    /**
     * 启动工作薄首页
     * @param context       context
     */
    void startBlogMainActivity(Context context);
    
    /**
     * Two intent factories for the blog main screen; which one a caller uses depends on the
     * implementation.
     */
    Intent makeBlogMainIntent(Context context);
    
    Intent getBlogMainActivityIntent(Context context);
    
    Intent getFavorBlogMainActivityIntent(Context context);
    
    /**
     * 启动微博说话页
     * @param context               context
     * @param blogAccountModel      微博账号
     */
    void startTweetActivity(Context context, BlogAccountModel blogAccountModel);

    /**
     *  好友或者关注 的 广场列表
     * @param context context
     */
    void startBlogSquare(Context context);

    /**
     * 创建 微博话题 Intent
     * @param context
     * @return
     */
    Intent makeBlogTopicMainIntent(Context context);

    /**
     * 创建 微博话题列表 Intent
     * @param context
     * @param type    type
     * @param extra   extra
     * @return
     */
    Intent makeBlogTopicListIntent(Context context, String type, String extra);

    /**
     * 启动 微博话题列表
     * @param context   context
     * @param extra     extra
     */
    void goBlogTopicListActivity(Context context, String extra);

    /**
     * 创建 指定微博转发和评论可见 Intent
     * @param context   context
     * @return
     */
    Intent makeSetBlogViewPermissionsIntent(Context context, String selectorJsonData);
    /**
     * Despite the Fragment in its name, this returns an Intent.
     */
    Intent makeSetBlogViewPermissionsListFragment(Context context, String selectorJsonData);

    void goProjectDetailActivity(final Context context, String projectId);
    void goBlogAboutMeActivity(final Context context, BlogAccountModel blogAccountModel,String name,String extra);
	void startBlogAboutMeActivity(final Activity context, BlogAccountModel blogAccountModel, String url, String title);
	void checkHasNewBlog();
	void goMicroblogProjectTopicListActivity(final Context context, String projectId, int navbarType);
	void setCommentMeBlogIsRead(String boxId);
	void setMentionMeBlogIsRead(String boxId);
	void saveBlogAccountModelData(Context context, JSONObject jsonObject);
	/**
	 * cacheOnly and isBack shape the lookup; the result arrives only through onSuccess.
	 */
	void getBlogAccountModel(String tagName, boolean isBack, boolean cacheOnly, Method.Action1<BlogAccountModel> onSuccess);
	/**
	 * Declares Throwable, so a failed sync reaches the caller as an exception.
	 */
	void syncBlogAccountData(String tagName) throws Throwable;
	JSONObject getSelfNotReadCount();
	boolean syncSelfNotReadCount(Context context);
	/**
	 * Separate from syncBlogLabels and meant for the post-upgrade path; defaultChecked applies
	 * only to the other method.
	 */
	void syncBlogLabelsAfterupgrade();
	void syncBlogLabels(boolean defaultChecked);

    boolean saveMicroblogNotReadData(Context context, JSONObject jsonObject);
	/**
	 * The caller's request code is returned through onActivityResult.
	 */
	void startMicroblogCardActivity(final Activity context, String tagName,  BlogAccountModel blogAccountModel, int startActivityForResultCode);

	void goMicroblogCardActivity(final Context context, String tagName, String userName, int accountType);
	void goMicroblogAttentionActivity(final Context context);
	void goMicroblogFansActivity(final Context context);
	void goMicroblogEditActivity(final Context context, String tagName);
	void goMicroblogMyDraftsActivity(final Context context);
	void startSharedToWbActivity(final Context context, String blogId);
	void startMicroblogPictureActivity(Activity context, View view,
									   int startPosition, ArrayList<String> smallUrls,
									   ArrayList<String> originalUrls, ArrayList<String> originalFileNames, boolean isModifyMode);
}
