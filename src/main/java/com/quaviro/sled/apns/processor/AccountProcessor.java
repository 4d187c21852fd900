/*
 * Handles incoming account control messages such as friend applications and group invitations.
 * onProcess first lets processCommon claim the message and sends control messages to
 * processAccountCtr. When MESSAGE_WITH_CASUAL is set, it links blog-account messages to blog ids.
 * It then hands the message to the base processor. processAccountCtr reads the command from the
 * JSON content, rewrites the brief, stores the related request record, saves the message, and
 * updates its visibility and the conversation's unread count.
 */
package com.quaviro.sled.apns.processor;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.activity.TabActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.ApplyFriendUserModel;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.BlogMessageModel;
import com.quaviro.sled.model.BlogMessageRefModel;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.GroupInviteModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.msgctr.MessageHelper;
import com.quaviro.sled.service.BlogMessageService;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.util.IniReader;
import com.quaviro.json.JsonUtil;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;

import org.json.JSONObject;

public class AccountProcessor extends ProcessorBase {
    public AccountProcessor(Context context) {
        super(context);
    }

    /**
     * These are command numbers read from the content's "cmd" field. Command 16 has no case in
     * processAccountCtr and falls to the default branch.
     */
    protected static final int CMD_FRIEND_APPLY = 15;                //好友申请
    protected static final int CMD_FRIEND_APPLY_APPROVE = 16;        //申请成为好友
    protected static final int CMD_GROUP_INVITE = 17;               //邀请好进群

    @Override
    public boolean onProcess(DMessageModel model)
    {
        // When processCommon handles the message, everything else is skipped, including the base
        // processor. onProcess returns false on every path.
        if(processCommon(mContext, model))
            return false;
        if(model.getMsgType() == BaseMessageModel.MSG_TYPE_CTRL)
            processAccountCtr(mContext, model, true);

        try {
            // Applies only when the conversation id equals the blog account's id. The action
            // parameter is parsed as INI text. For a new pair of BlogMessage blogId and message
            // id, the pair is stored and two tab menus, keyed by fragment class names, get a "."
            // marker.
            if(ATCompileUtil.ATMicroBlog.MESSAGE_WITH_CASUAL) {
                DAccountModel blogAccout = DAccountModel.getBlogAccountModel();
                if (blogAccout != null && blogAccout.getAccountId().equals(model.getTalkWithId())) {   //微博消息
                    String actionParam = model.getActionParam();
                    if (!TextUtils.isEmpty(actionParam)) {
                        IniReader iniReader = new IniReader(actionParam);
                        if (iniReader.containSection("BlogMessage")) {
                            String refId = iniReader.getValue("BlogMessage", "blogId");
                            String msgId = model.getMsgId();
                            // The existence check stops a repeated message from inserting the same
                            // pair twice or re-marking the menus.
                            if (!BlogMessageRefModel.isExists(refId, msgId)) {
                                BlogMessageRefModel.insert(refId, msgId);
                                TabActivity.setMenuNotifyStatic("com.quaviro.sled.fragment.DcMainFragment", ".");
                                TabActivity.setMenuNotifyStatic("com.quaviro.sled.fragment.BlogMainFragment", ".");
                            }
                        }
                    }
                }
            }
        } catch (Throwable e)
        {
            // Catching Throwable keeps a failure in the blog step from stopping super.onProcess
            // below.
            e.printStackTrace();
        }

        super.onProcess(model);
        return false;
    }

    /**
     * Returns false on every path. An error, such as a missing required param read with getString,
     * is printed and ends the method, so model.save and the visibility update are skipped.
     */
    public static boolean processAccountCtr(Context mContext, DMessageModel model, boolean isResend) {
        try {
            JSONObject jsonObject = new JSONObject(model.getContent());
            int cmd = JsonUtil.getInteger(jsonObject, "cmd");
            JSONObject param = JsonUtil.getJSONObject(jsonObject, "params");
            String brief = JsonUtil.getString(jsonObject, "brief");
            // The server's brief, when present, becomes the keyword. The friend and group cases
            // replace it with a localized one.
            if (!TextUtils.isEmpty(brief))
                model.setKeyword(brief);
            boolean isVisible = true;
            switch (cmd) {
                case CMD_FRIEND_APPLY:        //添加好友
                {
                    String friendId = param.getString("applicantId");
                    String friendName = param.getString("applicantName");
                    String content = JsonUtil.getString(param, "content");

                    ApplyFriendUserModel.isExists(friendId);
                    // The content is parsed again so the new brief can be written into it. For
                    // example, an applicantName of X gives the add_friend_please_confirm text
                    // formatted with X, used as both the keyword and the content brief.
                    jsonObject = new JSONObject(model.getContent());
                    brief = StringUtil.format(UITools.getLocaleTextResource(R.string.add_friend_please_confirm), friendName);
                    jsonObject.put("brief", brief);
                    model.setKeyword(brief);
                    model.setContent(jsonObject.toString());
                    ApplyFriendUserModel apply = new ApplyFriendUserModel();
                    apply.setTargetUserId(friendId);
                    apply.setTargetUserName(friendName);
                    apply.setContent(content);
                    // The application is saved as a received one, dated with the message's send
                    // time.
                    apply.setReceiver(true);
                    apply.setCreatedDate(model.getSendTime());
                    apply.save();
                    break;
                }
                case CMD_GROUP_INVITE:      //邀请好进群
                {
                    // The logged-in user is recorded as the invite's receiver. The invite's
                    // content is the localized brief set as the keyword just above.
                    DUserModel userModel = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
                    String inviterId = param.getString("inviterId");
                    String inviterName = param.getString("inviterName");
                    String groupId = param.getString("groupId");
                    String groupName = param.getString("groupName");

                    jsonObject = new JSONObject(model.getContent());
                    brief = StringUtil.format(UITools.getLocaleTextResource(R.string.invite_you_to_join_group), inviterName);
                    jsonObject.put("brief", brief);
                    model.setKeyword(brief);
                    model.setContent(jsonObject.toString());

                    GroupInviteModel groupInviteModel = new GroupInviteModel();
                    groupInviteModel.setSenderId(inviterId);
                    groupInviteModel.setSenderName(inviterName);
                    groupInviteModel.setGroupId(groupId);
                    groupInviteModel.setGroupName(groupName);
                    groupInviteModel.setReceiverId(userModel.getUserId());
                    groupInviteModel.setReceiverName(userModel.getName());
                    groupInviteModel.setContent(model.getKeyword());
                    groupInviteModel.setCreatedDate(model.getSendTime());
                    groupInviteModel.save();
                    break;
                }
                // Command 98 hides the message. Its whole content is loaded into a
                // BlogMessageModel with this message's id and passed to BlogMessageService through
                // startService.
                case 98:
                    isVisible = false;
                    BlogMessageModel blogMsg = new BlogMessageModel();
                    blogMsg.loadFromJSONObject(new JSONObject(model.getContent()));
                    blogMsg.setMsgId(model.getMsgId());
                    Intent service = new Intent(CMBaseApplication.Instance, BlogMessageService.class);
                    service.setAction(CommonStatic.ACTION_RECEIVE_ONE_BLOG_MSG);
                    service.putExtra("blog_message_service_data", blogMsg);
                    CMBaseApplication.Instance.startService(service);
                    break;
                default: {
                    // Any other command, 16 included, lets MessageHelper decide visibility.
                    isVisible = MessageHelper.processUnkonwMsg(model);
                    break;
                }
            }
            model.save();
            // Visibility is pushed to the message center and the conversation's unread count is
            // reloaded when visibility changed. This also happens every time for messages of type
            // -1.
            if (model.isVisible() != isVisible || model.getMsgType() == -1) {
                ModuleApiManager.getMsgCenterApi().setMessageVisible(model, isVisible);
                ChatConversationManager.getInstance().reloadUnreadCount(model.getTalkWithId());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
