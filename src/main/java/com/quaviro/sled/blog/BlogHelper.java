/*
 * Static helpers for the microblog screens. They cover forwarding a post, sharing a post, comment
 * or reply into chat, opening editor, list, location and image screens through intents, measuring
 * and parsing post text, and turning Gson trees into post models. Forwarding shows a dialog
 * fragment, and its confirm callback calls the inherited forward(...) with the current blog
 * account. Sharing to chat runs in a fixed order. It first checks eligibility and the network. It
 * then opens a contact multi-selector and asks for confirmation. Next it builds one JSON card with
 * generateSharedBlogContent and wraps it in one message per chosen target with createMessage.
 * Finally it sends each message and reports a single share to the server. The text helpers turn
 * the @{json} mention markup into "@name", strip bracketed emoticon tokens before counting length,
 * and find #topic# spans.
 */
package com.quaviro.sled.blog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.link.business.MicroblogBusiness;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.LocationActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.fragment.BlogEditFragment;
import com.quaviro.sled.fragment.BlogForwardDialogFragment;
import com.quaviro.sled.fragment.BlogListMainFragmentOld;
import com.quaviro.sled.fragment.GroupBlogListFragment;
import com.quaviro.sled.http.BlogServiceV1;
import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.model.BlogCommentModel;
import com.quaviro.sled.model.BlogCommentV2Model;
import com.quaviro.sled.model.BlogModelV1;
import com.quaviro.sled.model.BlogProjectTopicModel;
import com.quaviro.sled.model.BlogReplyModel;
import com.quaviro.sled.model.BlogResourceModel;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.receive.MessageReceiptModel;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.PatternUtil;
import com.quaviro.sled.util.RandomGUID;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CommonDialog2;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static. The unqualified forward(...) calls below are not declared in this class,
 * so they resolve to a member inherited through MicroblogBusiness.
 */
public class BlogHelper extends MicroblogBusiness {
    /**
     * Convenience overload: passes a callback that ignores its argument, so callers that need no
     * result still go through the full scope check and dialog.
     */
    public static void startForwardActivity(final BaseActivity context, final BlogModelV1 model) {
        startForwardActivity(context, model, new Method.Action1<String>() {
            @Override
            public void invoke(String p) {
            }
        });
    }

    /**
     * A null model passes the scope check, and a model with scope type 1 or 2 also passes. Any
     * other scope shows a toast and returns before any dialog is created.
     */
    public static void startForwardActivity(final BaseActivity context, final BlogModelV1 model, final Method.Action1<String> action1) {
        if(model != null && model.getBlogScopeType() != 1 && model.getBlogScopeType() != 2) {
            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.not_public_not_forward), Toast.LENGTH_SHORT);
            return;
        }

        final BlogForwardDialogFragment forwardDialogFragment = new BlogForwardDialogFragment();
        Bundle bundle = new Bundle();
        // The account is read here for the dialog's display. It is read again from CommonStatic
        // when the user confirms, so the forward uses whichever account is current at that moment.
        bundle.putSerializable("accountModel", CommonStatic.currBlogAccount);
        bundle.putSerializable("srcBlog", model);
        forwardDialogFragment.setArguments(bundle);
        forwardDialogFragment.setOnDialogClickListener(new Method.Action2<Boolean, String>() {
            // This listener runs for both confirm and cancel. Only a confirmed result forwards,
            // and the text the user typed in the dialog becomes the forward content.
            @Override
            public void invoke(Boolean confirmed, String content) {
                if(confirmed)
                    forward(context, CommonStatic.currBlogAccount, model, null, null, content, action1);
                // Runs on both outcomes, so the soft keyboard opened for the dialog's input does
                // not stay up when the host window regains focus.
                context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });
        // Shown with an empty tag, so the fragment cannot later be found by tag.
        forwardDialogFragment.show(context.getSupportFragmentManager(), "");
    }

    /**
     * Same flow as the two-argument version, but it also hands the comment and reply to the dialog
     * and to forward. Either of them may be null, and then the corresponding extra is simply null.
     */
    public static void startForwardActivity(final BaseActivity context, final BlogModelV1 blogModel, final BlogCommentV2Model commentModel, final BlogReplyModel bean, final Method.Action1<String> action1) {
        if(blogModel != null && blogModel.getBlogScopeType() != 1 && blogModel.getBlogScopeType() != 2) {
            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.not_public_not_forward), Toast.LENGTH_SHORT);
            return;
        }

        final BlogForwardDialogFragment forwardDialogFragment = new BlogForwardDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("accountModel", CommonStatic.currBlogAccount);
        bundle.putSerializable("srcBlog", blogModel);
        bundle.putSerializable("srcComment", commentModel);
        bundle.putSerializable("srcReply", bean);
        forwardDialogFragment.setArguments(bundle);
        forwardDialogFragment.setOnDialogClickListener(new Method.Action2<Boolean, String>() {
            @Override
            public void invoke(Boolean confirmed, String content) {
                // On confirm the comment and reply are forwarded together with the post, so a null
                // comment or reply is passed through unchanged.
                if(confirmed)
                    forward(context, CommonStatic.currBlogAccount, blogModel, commentModel, bean, content, action1);
                context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });
        forwardDialogFragment.show(context.getSupportFragmentManager(), "");
    }

    /**
     * Returns true only for a non-null model whose scope type is 1 or 2. A null model or any other
     * scope shows a toast and returns false. For example, blogCanForward(null, 0) returns false
     * and shows the "cannot share" text.
     */
    public static boolean blogCanForward(BlogModelV1 model, int action) {
        if(model != null && model.getBlogScopeType() == 1) {
            return true;
        }

        if(model != null && model.getBlogScopeType() == 2 ) {
            return true;
        }

        // The action value only selects the toast wording: 0 uses the share message, and any other
        // value uses the forward message.
        if(action == 0) {
            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.private_dynamic_can_not_share), Toast.LENGTH_SHORT);
        } else {
            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.private_dynamic_can_not_forward), Toast.LENGTH_SHORT);
        }
        return false;
    }

    public static void shareBlogToChat(final Activity activity, final BlogModelV1 blogModel) {
        shareBlogToChat(activity,blogModel,null,null);
    }

    public static void shareBlogToChat(final Activity activity, final BlogModelV1 blogModel, final BlogCommentV2Model commentModel) {
        shareBlogToChat(activity,blogModel,commentModel,null);
    }

    /**
     * Null activity or post returns silently. Otherwise it checks forward eligibility with the
     * share wording, then the network, and only then launches the selector.
     */
    public static void shareBlogToChat(final Activity activity, final BlogModelV1 blogModel, final BlogCommentV2Model commentModel, final BlogReplyModel replyModel){
        if(activity == null || blogModel == null)
            return;

        if(!blogCanForward(blogModel, 0)) {
            return;
        }
		// Checked before opening the selector, and checked again inside the selection callback,
		// because connectivity can drop while the user is picking contacts.
		if(!NetworkUtil.checkNetwork(activity)) {
			Toast.makeText(BaseApplication.Instance,
					UITools.getLocaleTextResource(R.string.problem_with_network_please_check_and_retry),
							Toast.LENGTH_SHORT).show();
			return;
		}
        // Selector settings: data type 7, recent chat conversations included, and only
        // chat-enabled targets offered.
        IContactApi.SelectorParamContext paramContext = new IContactApi.SelectorParamContext();
        paramContext.setTitle(UITools.getLocaleTextResource(R.string.select_contact));
        paramContext.setDataType(7);
        paramContext.setHasLatelyChatConversation(true);
        paramContext.setOnlyChatEnable(true);
        Intent intent = ModuleApiManager.getContactApi()
                .makeContact2MulitSelectorIntent(activity, paramContext, new IContactApi.OnMulitSelectedListener() {
                    @Override
                    public boolean onSelected(final Activity selectorActivity, IContactApi.MulitSelectedResultContext resultContext) {
						// Every exit from this callback returns true, including the failure paths
						// below.
						if(!NetworkUtil.checkNetwork(activity)) {
							Toast.makeText(BaseApplication.Instance,
									UITools.getLocaleTextResource(R.string.problem_with_network_please_check_and_retry),
									Toast.LENGTH_SHORT).show();
							return true;
						}
                        // An empty or missing selection does nothing; no confirmation dialog
                        // appears.
                        if(resultContext==null || resultContext.getAllList()==null || resultContext.getAllList().isEmpty())
                            return true;

                        // OObject acts as an out parameter: isCanChat fills it with the reason
                        // when chatting is not allowed, and that reason becomes the toast.
                        OObject<String> errorMsg = new OObject<>();
                        if (!ModuleApiManager.getMsgCenterApi().isCanChat(resultContext.getAllList(), errorMsg)) {
                            BaseApplication.Instance.postToast(errorMsg.get(), Toast.LENGTH_LONG);
                            return true;
                        }

                        // Names feed the confirmation text. For example, picks named "A" and "B"
                        // are joined as "A、B" and formatted into the sure_share_to string.
                        final ArrayList<String> names = new ArrayList<>();
                        for (SelectorModel selectorModel : resultContext.getAllList()) {
                            names.add(selectorModel.getName());
                        }

                        CommonDialog2.Builder builder = new CommonDialog2.Builder(selectorActivity);
                        builder.setTitle(UITools.getLocaleTextResource(R.string.reminder));
                        builder.setMessage(StringUtil.format(UITools.getLocaleTextResource(R.string.sure_share_to), ArrayUtil.join(names,"、")));
                        builder.setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, View view, int button) {
                                // Any button other than the positive one just dismisses the
                                // dialog; nothing is sent.
                                if(button != DialogInterface.BUTTON_POSITIVE) {
                                    dialog.dismiss();
                                    return;
                                }
                                try {
                                    // The card is built once and shared by every recipient's
                                    // message. When a comment is given, the generator swaps in its
                                    // own title, so the share_blog title passed here only applies
                                    // to whole-post shares.
                                    String content = generateSharedBlogContent(blogModel,commentModel,replyModel, UITools.getLocaleTextResource(R.string.share_blog));
                                    List<MessageModel> msgList = new ArrayList<MessageModel>();
                                    //选择我的好友
                                    for (SelectorModel selectorModel : resultContext.getUserList()) {
                                        // Recipients come from three separate lists: users use
                                        // talk type 1, groups 2 and organizations 4. Every message
                                        // uses message type 10.
                                        MessageModel messageModel = createMessage(content,
                                                null,
                                                selectorModel.getId(),
                                                selectorModel.getName(),
                                                1,10);

                                        msgList.add(messageModel);
                                    }

                                    //选择群聊
                                    for (SelectorModel selectorModel : resultContext.getGroupList()) {
                                        MessageModel messageModel = createMessage(content,
                                                null,
                                                selectorModel.getId(),
                                                selectorModel.getName(),
                                                2,10);

                                        msgList.add(messageModel);
                                    }

                                    //选择单位
                                    for (SelectorModel selectorModel : resultContext.getOrganizationList()) {
                                        MessageModel messageModel = createMessage(content,
                                                null,
                                                selectorModel.getId(),
                                                selectorModel.getName(),
                                                4,10);

                                        msgList.add(messageModel);
                                    }

                                    // Messages are sent in list order, each through the message
                                    // center, which saves and sends it.
                                    for (int i = 0;i<msgList.size();i++) {
                                        MessageModel messageModel = msgList.get(i);
                                        ModuleApiManager.getMsgCenterApi().saveAndSendMessage(messageModel.toDModel(), new Method.Action1<MessageReceiptModel>() {
                                            @Override
                                            public void invoke(MessageReceiptModel p) {
                                                if (msgList.size() == 1)
                                                    return;
                                            }
                                        }, null);

                                        // The server-side share report is made only on the last
                                        // iteration, so it happens once per share whatever the
                                        // number of recipients. If no message was built, no report
                                        // is made.
                                        if(i == msgList.size() -1) {
                                            String id = blogModel.getBlogId();
                                            Observable<Object> shareObservable = BlogServiceV1.Instance.shareBlog(id);
                                            // When a comment is present, the report goes to
                                            // shareComment with the comment id instead of
                                            // shareBlog with the post id.
                                            if(commentModel != null){
                                                id = commentModel.getCommentId();
                                                shareObservable = BlogServiceV1.Instance.shareComment(id);
                                            }

                                            // Subscribed on the IO scheduler. The observer only
                                            // writes debug logs, so the report's result or failure
                                            // never reaches the user.
                                            shareObservable.subscribeOn(Schedulers.io()).subscribe(new Observer() {
                                                @Override
                                                public void onSubscribe(Disposable d) {
                                                    LogPrint.debug("");
                                                }

                                                @Override
                                                public void onNext(Object o) {
                                                    LogPrint.debug("");
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    LogPrint.debug("");
                                                }

                                                @Override
                                                public void onComplete() {
                                                    LogPrint.debug("");
                                                }
                                            });
                                        }

                                    }

                                    // The selector closes only after all sends have been started.
                                    // On a JSONException it stays open and a share_fail toast is
                                    // shown instead.
                                    selectorActivity.finish();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.share_fail), Toast.LENGTH_SHORT);
                                }
                            }
                        });
                        builder.setPositiveButton(R.string.ok);
                        builder.setNegativeButton(R.string.cancel);
                        builder.create().show();
                        return true;
                    }
                });
        activity.startActivity(intent);
    }

    /**
     * Returns null for null or blank content. Otherwise it builds an outgoing message from the
     * logged-in user to one target.
     */
    public static MessageModel createMessage(String content,String talkCompany,String talkId,String talkName,int talkType,int msgType){

        if(content == null || content.trim().equals("")) return null;

        MessageModel msg = new MessageModel();
        RandomGUID randomGUID = new RandomGUID();
        // The message id comes from a fresh RandomGUID's MD5 value, so each recipient's copy of
        // the same content gets its own id.
        msg.setMsgId(randomGUID.valueAfterMD5);
        // Send and created times come from two separate clock reads, so they can differ by a
        // millisecond.
        msg.setSendTime(System.currentTimeMillis());
        msg.setCreatedTime(System.currentTimeMillis());
        // Outgoing-message flags: isReceived 0, sendStatus 1, isRead 1, with the sender type fixed
        // at 1.
        msg.setIsReceived(0);
        msg.setSendStatus(1);
        msg.setIsRead(1);
        msg.setFromId(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getUserId());
        msg.setFromName(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName());
        msg.setFromType(1);
        // The to* fields and the talkWith* fields get the same company, id, name and type, so the
        // conversation partner is the recipient.
        msg.setToCompany(talkCompany);
        msg.setToId(talkId);
        msg.setToName(talkName);
        msg.setToType(talkType);
        msg.setTalkWithCompany(talkCompany);
        msg.setTalkWithId(talkId);
        msg.setTalkWithName(talkName);
        msg.setTalkWithType(talkType);
        msg.setContent(content);
        msg.setMsgType(msgType);
        // The keyword is computed from the fully filled message plus the current user id, so it
        // must stay the last step after every field above is set.
        msg.setKeyword(MessageModel.generateKeyword(msg, ModuleApiManager.getAuthApi().getLoginInfo().getUserId()));
        return msg;
    }

    /**
     * Shortcut for a whole-post card with no comment or reply.
     */
    public static String generateSharedBlogContent(BlogModelV1<BlogCommentModel> model,String title) throws JSONException {
        return generateSharedBlogContent(model, null, null, title);
    }

    /**
     * 生成分享到聊天的消息内容（JSON）
     */
    public static String generateSharedBlogContent(BlogModelV1<BlogCommentModel> model, BlogCommentV2Model commentModel, BlogReplyModel replyModel,String title) throws JSONException {
        // The result is a JSON object with the keys msgName, brief, action_param, msg_content and
        // iconPath. msg_content can be missing when no text source is found.
        JSONObject contentObject = new JSONObject();
        // Sharing a comment or reply always uses the share_reply title, whatever title the caller
        // passed.
        if(commentModel != null){
            title = UITools.getLocaleTextResource(R.string.share_reply);
        }

        contentObject.put("msgName",title);
        contentObject.put("brief" ,commentModel == null ? UITools.getLocaleTextResource(R.string.share_a_dynamic) : UITools.getLocaleTextResource(R.string.share_a_reply));
        String msgText = null;
        String msgIconTypeImg = null;
        String msgIconTypeAction = null;
        String msgIconTypeForward = null;
        String msgIconTypeFile = null;
        String msgIconTypeUrl = null;

        String msgTextTypeFile = null;
        String msgTextTypeUrl = null;

        // The most specific case wins: reply plus comment, then comment alone, then the post. The
        // "\\n" in these literals is a backslash followed by n, not a newline. For example, post
        // b1 with comment c1 gives "[BlogMessage]\nblogId=b1\ncommentId=c1" with literal
        // backslashes. In the reply case, replyId is taken from the reply's getCommentId().
        if(replyModel != null && commentModel != null){
            msgText = replyModel.getUserName() + "：" + replyModel.getContent();
            contentObject.put("action_param","[BlogMessage]\\nblogId="+model.getBlogId() + "\\ncommentId=" + commentModel.getCommentId()+ "\\nreplyId=" + replyModel.getCommentId());
        }else if(model != null && commentModel != null){
            msgText = commentModel.getUserName() +"："+ commentModel.getContent();
            contentObject.put("action_param","[BlogMessage]\\nblogId="+model.getBlogId() + "\\ncommentId=" + commentModel.getCommentId());
        } else if(model != null) {
            msgText = model.getContent();
            contentObject.put("action_param","[BlogMessage]\\nblogId="+model.getBlogId());
        }

        // Attachments always come from the post, even when a comment or reply is shared. Only the
        // first image (type 0 full URL or type 1 thumbnail), the first file (type 3) and the first
        // link (type 4) are kept. Type 2 is skipped, and any type 5 sets the action icon.
        if(model.getResourceList() != null && model.getResourceList().size() > 0) {
            for(BlogResourceModel resourceModel : model.getResourceList()) {
                if(TextUtils.isEmpty(msgIconTypeImg) && resourceModel.getResourceType() == 0) {
                    msgIconTypeImg = resourceModel.getResourceUrl();
                } else if(TextUtils.isEmpty(msgIconTypeImg) && resourceModel.getResourceType() == 1) {
                    msgIconTypeImg = resourceModel.getResourceThumb();
                } else if(resourceModel.getResourceType() == 2) {//音频类型
                } else if(TextUtils.isEmpty(msgIconTypeFile) && resourceModel.getResourceType() == 3) { //文件
                    msgIconTypeFile = "local://chat_ic_share_file";
                    // A file's text is its description, and it stays null when the description is
                    // blank.
                    if(!StringUtil.isNullOrWhiteSpace(resourceModel.getResourceDescription()))
                        msgTextTypeFile = resourceModel.getResourceDescription();
                    else
                        msgTextTypeFile = null;
                } else if(TextUtils.isEmpty(msgIconTypeUrl) && resourceModel.getResourceType() == 4) { //URL
                    msgIconTypeUrl = "local://chat_ic_share_link";
                    // A link's text defaults to its URL and is replaced by its description when
                    // that is not blank.
                    msgTextTypeUrl = resourceModel.getResourceUrl();
                    if(!StringUtil.isNullOrWhiteSpace(resourceModel.getResourceDescription()))
                        msgTextTypeUrl = resourceModel.getResourceDescription();
                } else if(resourceModel.getResourceType() == 5) { //动作
                    msgIconTypeAction = "local://chat_ic_share_action";
                }
            }
        }

        // A post that has a base post gets the forward icon as a candidate.
        if(model.getBaseBlog() != null) {//转发
            msgIconTypeForward = "local://chat_ic_share_forward";
        }

        // Text priority: the post, comment or reply text, then the link text, then the file text.
        // If all are empty, msg_content is not written.
        if(!TextUtils.isEmpty(msgText)) {
            contentObject.put("msg_content", msgText);
        } else if(!TextUtils.isEmpty(msgTextTypeUrl)) {
            contentObject.put("msg_content", msgTextTypeUrl);
        } else if(!TextUtils.isEmpty(msgTextTypeFile)) {
            contentObject.put("msg_content", msgTextTypeFile);
        }

        // Icon priority: image, link, file, forward, action. For example, a post with a file and a
        // link but no image gets the link icon.
        if(!TextUtils.isEmpty(msgIconTypeImg)) {
            contentObject.put("iconPath", msgIconTypeImg);
        } else if(!TextUtils.isEmpty(msgIconTypeUrl)) {
            contentObject.put("iconPath", msgIconTypeUrl);
        } else if(!TextUtils.isEmpty(msgIconTypeFile)) {
            contentObject.put("iconPath", msgIconTypeFile);
        } else if(!TextUtils.isEmpty(msgIconTypeForward)) {
            contentObject.put("iconPath", msgIconTypeForward);
        } else if(!TextUtils.isEmpty(msgIconTypeAction)) {
            contentObject.put("iconPath", msgIconTypeAction);
        }

        // Fallback icon, used when no attachment or forward icon was found.
        if(!contentObject.has("iconPath"))
            contentObject.put("iconPath","local://icon_favorite_blog");

        return contentObject.toString();
    }

    /**
     * Opens the post editor in mode 2 with the project topic and account as extras.
     */
    public static void startTweetProjectActivity(Context context, BlogProjectTopicModel model, BlogAccountModel accountModel) {
        Intent intent = NormalFragmentActivity.makeIntent(context, BlogEditFragment.class);
        intent.putExtra("proj", model);
        intent.putExtra("type", 2);
        intent.putExtra("account", accountModel);
        context.startActivity(intent);
    }

    /**
     * Group overload with no group account id, so that extra is null.
     */
    public static void tweetGroupWbActivity(Activity activity, String groupId, String groupName) {
        tweetGroupWbActivity(activity, groupId, null, groupName);
    }

    /**
     * Opens the editor for a group, using the group name as both the groupName extra and the
     * screen title.
     */
    public static void tweetGroupWbActivity(Activity activity, String groupId, String groupAccountId, String groupName) {
        Intent intent = NormalFragmentActivity.makeIntent(activity, BlogEditFragment.class);
        intent.putExtra("type", 2);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupAccountId", groupAccountId);
        intent.putExtra("groupName", groupName);
        intent.putExtra("title", groupName);
        activity.startActivity(intent);
    }

    /**
     * Department overload with no department account id, so that extra is null.
     */
    public static void tweetDprtWbActivity(Activity activity, String dprtId, String dprtName) {
        tweetDprtWbActivity(activity, dprtId, null, dprtName);
    }

    /**
     * Writes the dprtId, dprtAccountId and dprtName keys and sets no title extra.
     */
    public static void tweetDprtWbActivity(Activity activity, String dprtId, String dprtAccountId, String dprtName) {
        Intent intent = NormalFragmentActivity.makeIntent(activity, BlogEditFragment.class);
        intent.putExtra("type", 2);
        intent.putExtra("dprtId", dprtId);
        intent.putExtra("dprtAccountId", dprtAccountId);
        intent.putExtra("dprtName", dprtName);
        activity.startActivity(intent);
    }

    /**
     * Same kind of launch as above, but with departmentId, departmentAccountId and departmentName
     * keys and a plain Context. The two key sets differ, so a caller must use the set the editor
     * reads.
     */
    public static void tweetDepartmentWbActivity(Context context, String departmentId, String departmentAccountId, String departmentName) {
        Intent intent = NormalFragmentActivity.makeIntent(context, BlogEditFragment.class);
        intent.putExtra("type", 2);
        intent.putExtra("departmentId", departmentId);
        intent.putExtra("departmentAccountId", departmentAccountId);
        intent.putExtra("departmentName", departmentName);
        context.startActivity(intent);
    }

    /**
     * Marks the editor as opened from a topic. The topic text fills both the topic and the title
     * extras.
     */
    public static void startNewblogActivityFromTopic(Context context,String topicTitle, BlogAccountModel accountModel){
        Intent intent = NormalFragmentActivity.makeIntent(context, BlogEditFragment.class);
        intent.putExtra("type", 2);
        intent.putExtra("mIsFromTopicBlogEdit",true);
        intent.putExtra("topic",topicTitle);
        intent.putExtra("title", topicTitle);
        intent.putExtra("account", accountModel);
        context.startActivity(intent);
    }

    /**
     * Opens the post list screen with a request URL, key names and a parameter map. The map
     * travels as a Serializable extra.
     */
    public static void startBlogListActivity(Context context, String title, String url, String blogKey, String baseBlogKey, HashMap<String,String> params){
        Intent intent = NormalFragmentActivity.makeIntent(context, BlogListMainFragmentOld.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("blogKey", blogKey);
        intent.putExtra("baseBlogKey", baseBlogKey);
        intent.putExtra("params", params);
        context.startActivity(intent);
    }

    /**
     * Opens the group post list with a title and parameter map only.
     */
    public static void startGroupBlogListActivity(Context context, String title, HashMap<String,String> params){
        Intent intent = NormalFragmentActivity.makeIntent(context, GroupBlogListFragment.class);
        intent.putExtra("title", title);
        intent.putExtra("params", params);
        context.startActivity(intent);
    }

    /**
     * Opens an empty editor in mode 2 with no account or title.
     */
    public static void startTweetActivity(Context context){
        Intent intent = NormalFragmentActivity.makeIntent(context, BlogEditFragment.class);
        intent.putExtra("type", 2);
        context.startActivity(intent);
    }

    /**
     * accountModel must be non-null, because its name becomes the screen title.
     */
    public static void startTweetActivity(Context context, BlogAccountModel accountModel){
        Intent intent = NormalFragmentActivity.makeIntent(context, BlogEditFragment.class);
        intent.putExtra("type", 2);
        intent.putExtra("account", accountModel);
        intent.putExtra("title", accountModel.getAccountName());
        context.startActivity(intent);
    }

    /**
     * The at string is passed to the editor as given, with no formatting or escaping.
     */
    public static void tweetWbWithAt(Context context, BlogAccountModel accountModel,String at) {
        Intent intent = NormalFragmentActivity.makeIntent(context, BlogEditFragment.class);
        intent.putExtra("type", 2);
        intent.putExtra("account", accountModel);
        intent.putExtra("at", at);
        context.startActivity(intent);
    }

    /**
     * Opens the location screen in view mode. The name shown is the self_text string when the
     * post's account id equals the logged-in user id, otherwise the post's account name. The login
     * info's user id must be non-null for the comparison.
     */
    public static void startLocationActivity(Context context, BlogModelV1 blogModel){
        LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
        Intent it = new Intent();
        it.setClass(context, LocationActivity.class);
        it.putExtra("from", 1);
        it.putExtra("is_view", true);
        it.putExtra("name", loginInfo.getUserId().equals(blogModel.getAccountId()) ? UITools.getLocaleTextResource(R.string.self_text) :blogModel.getAccountName());
        // The address is the location object's toString(), or null when the post has no location.
        it.putExtra("loc_addr", blogModel.getLocation() != null ? blogModel.getLocation().toString() : null);
        context.startActivity(it);
    }

    /**
     * 查看微博图片
     */
    public static void startMicroblogPictureActivity(Activity activity, View imageView, boolean isView, int index, ArrayList<String> origImgs, ArrayList<String> thumbImgs, ArrayList<String> diskGroupIds, boolean isCollectEnable) {
        // Builds one FileModel per original image, using the original URL as both disk id and file
        // path. Thumbnails are matched by index and only set while the thumbnail list is long
        // enough. For example, 3 originals and 2 thumbnails leave the third file without a
        // thumbnail path.
        ArrayList<FileModel> fileData = new ArrayList<FileModel>();
        for (int i = 0, len = origImgs.size(); i < len; i++) {
            String origImg = origImgs.get(i);
            FileModel fileModel = new FileModel();
            fileModel.setDiskId(origImg);
            fileModel.setFilePath(origImg);
            
                if(i < thumbImgs.size()) {
                	String thumb = thumbImgs.get(i);
                	fileModel.setThumbPath(thumb);
                }
            fileData.add(fileModel);
        }
        startImageBrowserActivity(activity, imageView, isView, index, fileData, isCollectEnable);
    }

    /**
     * 打开图片预览
     */
    public static void startImageBrowserActivity(Activity activity, View imageView, boolean isView, int index, ArrayList<FileModel> fileData, boolean isCollectEnable) {
        // The disk module builds the browser intent, and the same file list is also added as the
        // fileData extra together with the start index and flags.
        Intent intent = ModuleApiManager.getDiskApi().getPicBrowserIntent(activity, fileData);
        intent.putExtra("isView", isView);
        intent.putExtra("currIndex", index);
        intent.putExtra("fileData", fileData);
        intent.putExtra("isCollectEnable", isCollectEnable);
        // A shared-element transition pair is passed only when an image view is given; otherwise
        // the transition argument is null.
        NormalFragmentActivity.startIntentWithSceneTransition(activity, intent, imageView != null ? Pair.create(imageView, activity.getResources().getString(R.string.transition_image_1)) : null);
    }

    public static int getBlogTextLength(String text, boolean filterExpression) {
        if(TextUtils.isEmpty(text))
            return 0;

        if(filterExpression)
            return getBlogTextLengthFilterExpression(text);
        else
            return getBlogText(text).length();
    }

    /**
     * Returns 0 for empty input and also when the filtered text ends up empty.
     */
    public static int getBlogTextLengthFilterExpression(String text) {
        if(TextUtils.isEmpty(text))
            return 0;
        String finalText = getBlogFilterExpressionText(text);
        return !TextUtils.isEmpty(finalText) ? finalText.length() : 0;
    }

    /**
     * Mentions are expanded first, so emoticon matching runs on the readable text. Each bracketed
     * token is removed only if it appears in the fixed comma-separated list below.
     */
    private static String getBlogFilterExpressionText(String srcText) {
        String text = getBlogText(srcText);
        String finalText = text;

        int start;
        int end;

        String words;
        //匹配表情
        Pattern pattern = Pattern.compile("(\\[.*?\\])");
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            start = matcher.start();//正则的开始位置
            end = matcher.end();//正则的结束位置
            words = text.substring(start, end);//匹配的信息
            if(words.matches("^\\[.*?\\]$")
                    && "[\u5fae\u7b11],[\u5472\u7259],[\u5bb3\u7f9e],[\u8272],[\u82e6\u7b11],[\u9177],[\u53d1\u6012],[\u98de\u543b],[\u5927\u820c\u5934],[\u62a0\u9f3b],[\u5077\u7b11],[\u5618],[\u5f97\u610f],[\u4eab\u53d7],[\u751f\u75c5],[\u987d\u76ae],[\u9119\u89c6],[\u96be\u8fc7],[\u6012],[\u60ca\u5446\u4e86],[\u59d4\u5c48],[\u6d41\u6cea],[\u54ed\u6ce3],[\u998b\u5634],[\u7591\u95ee],[\u561f\u5634],[\u7728\u773c],[\u52aa\u529b],[\u5410\u820c],[\u7cdf\u7cd5],[\u4e0d\u723d],[\u50b2\u6162],[\u56f0],[\u6253\u778c\u7761],[\u4e0d\u5f00\u5fc3],[\u597d\u5427],[\u5446],[\u54a7\u5634],[\u6076\u9b54],[\u6655],[\u574f\u7b11],[\u6253\u54c8\u6b20],[\u53ef\u601c],[\u5410],[\u52fe\u5f15],[ok],[\u63e1\u624b],[\u62b1\u62f3],[\u70b9\u8d5e],[\u80dc\u5229],[\u594b\u6597],[\u9f13\u638c],[\u7948\u7977],[\u63e1\u62f3],[\u624b\u638c],[no],[\u7231\u5fc3],[\u5fc3\u788e],[\u62e5\u62b1],[\u793c\u82b1],[\u73ab\u7470],[\u793c\u7269],[\u5956\u676f],[\u7ea2\u65d7],[\u9ad8\u94c1],[\u5730\u94c1],[\u5355\u8f66],[\u6b65\u884c],[\u98de\u673a],[\u4e92\u8054\u7f51],[\u516c\u544a],[\u7535\u8111],[\u7535\u8bdd],[\u516c\u6587\u5305],[\u94a2\u7b14],[\u6ee1\u5206],[\u5bf9],[\u9519],[\u611f\u53f9],[\u8b66\u544a],[\u95ee\u53f7],[top],[\u7ed3\u675f],[\u5411\u4e0a],[\u5411\u4e0b],[\u5411\u5de6],[\u5411\u53f3],[\u62f3\u5934],[\u4e0d\u8981],[\u4e0d\u8981\u4e0d\u8981],[\u4e0d\u8d5e],[\u543b],[\u7761\u89c9],[\u592a\u9633],[\u4fbf\u4fbf],[\u7206\u7b4b],[\u767d\u5929],[\u591c\u665a],[\u591a\u4e91],[\u5f69\u8679],[\u4e0b\u96e8],[\u95ea\u7535],[\u4e2d\u56fd],[\u86cb\u7cd5],[\u70b8\u5f39],[\u90ae\u7bb1],[\u5200],[\u9ad8\u8ddf\u978b],[\u5531\u6b4c],[\u9493\u9c7c],[\u753b\u753b],[\u9152\u676f],[\u5496\u5561],[\u9ebb\u5c06],[\u5c04\u7bad],[\u8db3\u7403],[\u653e\u5927\u955c],[\u5f55\u50cf],[\u5357\u74dc],[\u5723\u8bde\u8001\u4eba],[\u6c99\u6f0f],[\u624b\u8868],[\u897f\u74dc],[\u56de\u5f62\u9488],[\u67aa],[\u5c0f\u72d7],[\u5c0f\u732a],[\u97f3\u4e50],[\u4e0a],[\u4e0b],[\u96ea\u4eba]"
                            .contains(words)) {
                try {
                    // replace removes every occurrence of the token at once. Matching continues on
                    // the unmodified text, so later repeats of the same token are simply removed
                    // again with no effect. For example, "[ok]hi" becomes "hi" before
                    // filterBlogText runs.
                    finalText = finalText.replace(words, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Limits the next search to the text after the current token.
            matcher.region(end, text.length());
        }
        return filterBlogText(finalText);
    }

    /**
     * Finds matches of the pattern in the original string and deletes each matched substring from
     * a working copy, which it returns.
     */
    public static String filterBlogText(String str) {
        //特殊符号过滤掉
        Pattern pattern = Pattern.compile("^[^[a-zA-Z0-9\\u4e00-\\u9fa5]+$]");
        Matcher matcher = pattern.matcher(str);
        int start;
        int end;
        String words;
        String temp = str;
        while (matcher.find()) {
            start = matcher.start();//正则的开始位置
            end = matcher.end();//正则的结束位置
            words = str.substring(start, end);//匹配的信息
            temp = temp.replace(words, "");
            // The region moves forward after each match, and offsets always refer to str, not to
            // the shrinking copy.
            matcher.region(end, str.length());
        }
        return temp;
    }

    /**
     * Empty or null input is returned unchanged. Each mention match is replaced by "@" plus the
     * name field of its JSON.
     */
    public static String getBlogText(String text) {
        if(TextUtils.isEmpty(text))
            return text;

        String finalText = text;
        String json;
        String src;
        Matcher matcher = PatternUtil.LINK_AT_PATTERN.matcher(text);
        while (matcher.find()) {
            MatchResult result = matcher.toMatchResult();
            // Group 0 is the whole markup that is replaced, and group 1 is the JSON body that is
            // parsed.
            src = result.group(0);//@{json}
            json = result.group(1);//{json}
            // If the JSON is invalid or lacks a name, the exception is printed and that mention
            // stays in its raw form.
            try {
                JSONObject jsonObject = new JSONObject(json);
                String name = jsonObject.getString("name");
                finalText = finalText.replace(src, "@" + name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return finalText;
    }

    /**
     * Builds mention markup: "@" followed by a JSON object with id, name and type. Any exception
     * from building the JSON yields "", so callers get no markup rather than an error.
     */
    public static String makeAtJsonString(String id, String name,int type) {
        try {

            // ASCII braces in the name become full-width ones, so the only ASCII braces in the
            // result belong to the JSON object. For example, "a{b}" is stored as "a｛b｝".
            if(!TextUtils.isEmpty(name))
                name = name.replace("{","｛").replace("}","｝");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", id);
            jsonObject.put("name", name);
            jsonObject.put("type",type);
            return "@" +jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reports each #topic# through the callback as (index of the opening '#', index just past the
     * closing '#', inner text). It returns at once for null or blank text and for text with fewer
     * than two '#'. For example, "hi #abc# x", where "abc" matches neither link pattern, gives (3,
     * 8, "abc").
     */
    public static void findTopic(String str, Method.Action3<Integer, Integer, String> action3) {
        if (str == null || "".equals(str.trim()) || !str.contains("#") || str.indexOf("#") == str.lastIndexOf("#"))
            return;

        int oldStart = -1;
        int oldEnd = -1;
        String topStr;
        int start = str.indexOf("#");
        int end = str.indexOf("#", start + 1);

        // A candidate containing a '#' is rejected, which is how an empty "##" pair is thrown out.
        Pattern pattern = Pattern.compile("#+");

        while (end != -1 && start != -1) {
            // For adjacent marks such as "##", end moves one step so the candidate is "#", which
            // the '#' pattern then rejects.
            if (end - start == 1) {
                end = end + 1;
            }

            // If start and end did not change since the last pass, the scan has made no progress,
            // so it stops instead of looping forever.
            if ((oldEnd != end || oldStart != start)) {
                oldStart = start;
                oldEnd = end;

                //匹配到url或者标签等
                try {
                    topStr = str.substring(start + 1, end);
                    LogPrint.debug("finalTopic", "start:" + start + "\tend:" + end + "\toldStart:" + oldStart + "\toldEnd:" + oldEnd);

                    //如果匹配到 url地址、@at、#标记#，则不是话题
                    if (PatternUtil.LINK_PATTERN.matcher(topStr).find() || pattern.matcher(topStr).find() || "".equals(topStr.trim())
                            || PatternUtil.LINK_AT_PATTERN.matcher(topStr).find()) {
                        start = end - 1;
                        end = str.indexOf("#", start + 1);
                        continue;
                    }

                    LogPrint.debug("finalTopic", "[" + topStr + "]");
                    // Clamps the exclusive end to the string length in case end was moved past the
                    // last mark.
                    action3.invoke(start, end + 1 > str.length() ? end : end + 1, topStr);
                    // After a topic, the next search starts beyond its closing '#', so that mark
                    // is never reused as an opening one. When start becomes -1, the loop condition
                    // ends the scan.
                    start = str.indexOf("#", end + 1);
                    end = str.indexOf("#", start + 1);

                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            } else {
                break;
            }
        }
    }

    /**
     * Collects topic texts in the order findTopic reports them. It returns an empty list, never
     * null, when none are found.
     */
    public static List<String> getTopics(String str) {
        final List<String> topics = new ArrayList<>();
        findTopic(str, new Method.Action3<Integer, Integer, String>() {
            @Override
            public void invoke(Integer start, Integer end, String topic) {
                topics.add(topic);
            }
        });
        return topics;
    }

    /**
     * 点击昵称或者头像
     */
    public static void onClickBlogNameOrIcon(Context context, int type, String id) {
        // Type 0 opens a user card, 1 a group card, 2 an organization card and 3 an account card.
        // Any other type does nothing.
        if (type == 0) {
            ModuleApiManager.getContactApi().startContactUserCardActivity(context, id);
        } else if (type == 1) {
            ModuleApiManager.getContactApi().startContactGroupCardActivity(context, id);
        } else if (type == 2) {
            ModuleApiManager.getContactApi().startContactOrganizationCardActivity(context, id);
        } else if (type == 3) {
            ModuleApiManager.getContactApi().startContactAccountCardActivity(context, id);
        }
    }

    /**
     * Null input returns null. Otherwise Gson fills the model, and the original JSON text is kept
     * on it as the raw string.
     */
    public static BlogModelV1 jsonToBlogModel(JsonObject jsonObject) {
        if(jsonObject == null) return null;

        BlogModelV1 blogModelV1 = new Gson().fromJson(jsonObject, BlogModelV1.class);
        blogModelV1.setRawJsonStr(jsonObject.toString());
        return blogModelV1;
    }

    /**
     * Null or empty input returns null, not an empty list.
     */
    public static List<BlogModelV1<BlogCommentModel>> jsonToBlogModel(List<JsonObject> jsonObjects) {
        if(jsonObjects == null || jsonObjects.isEmpty()) return null;

        List<BlogModelV1<BlogCommentModel>> blogModelV1s = new ArrayList<>();

        for(int i = 0; i < jsonObjects.size(); i++) {
            JsonObject jsonObject = jsonObjects.get(i);
            // The TypeToken keeps the BlogCommentModel type parameter, so Gson builds typed
            // comment objects instead of its default maps. A new Gson instance is created for each
            // element.
            BlogModelV1<BlogCommentModel> blogModelV1 = new Gson().fromJson(jsonObject,  new TypeToken<BlogModelV1<BlogCommentModel>>(){}.getType());
            blogModelV1.setRawJsonStr(jsonObject.toString());
            blogModelV1s.add(blogModelV1);
        }
        return blogModelV1s;
    }

    /**
     * Returns the fixed marker string for mentioning everyone, and every call returns the same
     * value.
     */
    public static String createAtAllString() {
        return "@#{_AT__ALL___FLAG____}#";
    }
}
