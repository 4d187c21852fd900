package com.quaviro.sled.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.http.MessageService;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DChatConversationTagModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.sled.util.AtSpan;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.util.ExpressionsFactory;
import com.quaviro.utils.InputMethodManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.utils.ChatActionInvoker;
import com.nostra13.universalimageloader.extension.BGImageLoader;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatConversationViewHolder extends RecyclerView.ViewHolder {

    protected TextView typeIndicateView;

    protected ImageView photoIv;
    protected TextView nameTv;
    protected TextView messTv;
    protected TextView dateTv;
    protected TextView hintView;
    protected TextView unreadView;
    protected View unreadCountLayout;
    protected View noDisturbingIconView;


    protected BezierBadgeView bezierBadgeView;
    protected RecyclerView recyclerView;
    DChatConversationModel chatConversationModel;
    protected BadgeView badge;
    protected Context context;
    /**
     * Read once when the holder is built, so a holder outliving a login switch keeps comparing
     * against the old user id.
     */
    String loginUserId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
    protected TextView workStatusView;

    public ChatConversationViewHolder(Context context,
                                      BezierBadgeView bezierBadgeView, RecyclerView recyclerView) {
        // Inflated with a null parent, so layout params from the root of the item layout are not
        // applied by the inflater.
        super(LayoutInflater.from(context).inflate(R.layout.adapter_message_center_layout_item, null));
        this.context = context;
        this.bezierBadgeView = bezierBadgeView;
        this.recyclerView = recyclerView;

        photoIv = (ImageView) itemView.findViewById(R.id.photo);
        typeIndicateView = (TextView) itemView.findViewById(R.id.type_indicate_view);
        nameTv = (TextView) itemView.findViewById(R.id.name);
        messTv = (TextView) itemView.findViewById(R.id.mess);
        dateTv = (TextView) itemView.findViewById(R.id.date);
        hintView = (TextView) itemView.findViewById(R.id.hint_view);
        unreadView = (TextView) itemView.findViewById(R.id.unread_view);
        unreadCountLayout = itemView.findViewById(R.id.unread_count_layout);
        noDisturbingIconView = itemView.findViewById(R.id.no_disturbing_icon_view);
        workStatusView = itemView.findViewById(R.id.work_status_view);
        // The badge wraps unreadCountLayout, so count and colour are shown through this view
        // rather than unreadView.
        badge = new BadgeView(context, unreadCountLayout);//实例化角标类
        badge.setGravity(Gravity.CENTER);
        badge.setBadgeMargin(0);
        badge.setTextSize(10);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes the holder was built with an Activity context; any other
                // Context throws ClassCastException on tap.
                Activity activity = (Activity) context;
                // Unlike setModel, there is no null check here, so a conversation without a
                // message model fails on click.
                DMessageModel msg = chatConversationModel.getMessageModel();
                String talkWithId = msg.getTalkWithId();
                String talkWithName = getTalkWithName(msg);
                int talkWithType = msg.getTalkWithType();
                if (talkWithType == BaseMessageModel.TALK_WITH_TYPE_PRIVATE) {
                    DUserModel userModel = DUserModel.getUserById(talkWithId);
                    // The stored name is replaced only when the user record changed on the server
                    // after this message was sent; otherwise the name captured with the message
                    // stays.
                    if (userModel != null && userModel.getLastUpdatedDateOnServer().after(msg.getSendTime()))
                        talkWithName = userModel.getName();
                }

                // Type 5 conversations may run an app action instead of opening the chat; every
                // other type always opens the chat screen.
                if (msg.getTalkWithType() != BaseMessageModel.TALK_WITH_TYPE_ACCOUNT) {
                    ModuleApiManager.getMsgCenterApi().goToActivityChat(
                            activity, msg.getTalkWithCompany(), talkWithId, talkWithName, talkWithType);
                } else {
                    MessageModel oldMsg = msg.toAAModel();
                    int invokeType = oldMsg.getAppInvokeType();
                    if (invokeType == 1) {
                        ChatActionInvoker.invoke(context, oldMsg);
                        // An invoked action never shows the chat, so the conversation is marked
                        // read here instead.
                        ModuleApiManager.getMsgCenterApi().setTargetTalkWithIdMessageReaded(talkWithId);
                    } else {
                        ModuleApiManager.getMsgCenterApi().goToActivityChat(
                                activity, msg.getTalkWithCompany(), talkWithId, talkWithName, talkWithType);
                    }
                }
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                InputMethodManager.hideSoftInputFromWindow();

                final DMessageModel msgModel = chatConversationModel.getMessageModel();
                final String[] ss;
                // The menu holds two entries, and the second depends on pin state: "top" when
                // neither a top time nor forced top is set, otherwise "cancel top".
                if (chatConversationModel.getTopTime() == null && !chatConversationModel.isForcedTop()) {
                    ss = new String[]{UITools.getString(R.string.delete_message),
                            UITools.getString(R.string.top_message)};
                } else {
                    ss = new String[]{UITools.getString(R.string.delete_message),
                            UITools.getString(R.string.cancel_top)};
                }

                CommonPopupWindow popupWindow = new CommonPopupWindow(context);
                popupWindow.showPopupWindow(v, getTalkWithName(msgModel), ss, new CommonPopupWindow.PopupWindowItemClickListener() {
                            @Override
                            public void itemClick(int index) {
                                // Actions are matched by label text with contains, so the checks
                                // run in this order; a label that contained another's text would
                                // hit the earlier branch.
                                if (ss[index].contains(UITools.getString(R.string.delete_message))) {
                                    if (SystemConfigModel.isSendCmdDeleteConversation()) {
                                        String str = UITools.getLocaleTextResource(R.string.once_deleted_group_message_history_will_be_cleared);
                                        CommonDialog2 dialog = new CommonDialog2.Builder(context)
                                                .setPositiveButton(UITools.getLocaleTextResource(R.string.ok))
                                                .setNegativeButton(UITools.getLocaleTextResource(R.string.cancel))
                                                .setTitle(UITools.getLocaleTextResource(R.string.reminder))
                                                .setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
                                                    @Override
                                                    public void onClick(final DialogInterface dialog, View view, int which) {
                                                        // -1 is DialogInterface.BUTTON_POSITIVE, so only the
                                                        // OK button deletes.
                                                        if (-1 == which) {
                                                            onDelete();
                                                        }
                                                    }
                                                }).setMessage(str).create();
                                        dialog.show();
                                    } else {
                                        onDelete();
                                    }
                                } else if (ss[index].contains(UITools.getString(R.string.cancel_top))) {
                                    // A forced pin is shown as pinned and offers "cancel top", but
                                    // it cannot be removed from here, so only a toast is shown.
                                    if (chatConversationModel.isForcedTop()) {
                                        BaseApplication.Instance.postToast(R.string.be_set_to_force_top_cannot_cancel, Toast.LENGTH_LONG);
                                        return;
                                    }
                                    // The local record is cleared and saved before the server
                                    // call, so the list redraws unpinned whatever the result of
                                    // that call.
                                    chatConversationModel.setTopTime(null);
                                    chatConversationModel.save();

                                    MessageService.deleteMsgStick(chatConversationModel.getTalkWithId());
                                    ChatConversationViewHolder.this.refreshList();
                                    ChatConversationViewHolder.this.refreshList();
                                } else if (ss[index].contains(UITools.getString(R.string.top_message))) {
                                    chatConversationModel.setTopTime(new Date());
                                    chatConversationModel.save();

                                    MessageService.addMsgStick(chatConversationModel.getTalkWithId(), msgModel.getTalkWithType());
                                    ChatConversationViewHolder.this.refreshList();
                                }
                            }

                            // Deleting notifies other listeners through a local broadcast in
                            // addition to refreshing this list.
                            protected void onDelete() {
                                ModuleApiManager.getMsgCenterApi().deleteChatConversation(chatConversationModel.getTalkWithId());

                                CMBaseApplication.Instance.sendLocalBroadcast(new Intent(CommonStatic.ACTION_MESSAGE_CENTER_UPDATE));
                                ChatConversationViewHolder.this.refreshList();
                            }
                        }

                );
                return true;
            }
        });

        if (bezierBadgeView != null) {
            bezierBadgeView.attach(badge, new BezierBadgeView.Listener() {
                @Override
                public void onStart() {
                    // The badge is hidden while the bezier copy is dragged, and the RecyclerView
                    // is stopped from taking the gesture as a scroll.
                    badge.hide();
                    recyclerView.requestDisallowInterceptTouchEvent(true);
                }

                @Override
                public void onComplete() {
                    final DMessageModel messageModel = chatConversationModel.getMessageModel();

                    // A completed drag marks the whole conversation read; the broadcast lets other
                    // screens update their counts.
                    ModuleApiManager.getMsgCenterApi().setTargetTalkWithIdMessageReaded(messageModel.getTalkWithId());
                    badge.hide();

                    Intent intent = new Intent(CommonStatic.ACTION_MESSAGE_READED);
                    CMBaseApplication.Instance.sendLocalBroadcast(intent);
                }

                @Override
                public void onCancel() {
                    badge.show();
                }
            });
        }
    }

    /**
     * The background is set before the null check on the message, so a conversation without a
     * message still gets its pin style, while all its other views keep values from the row bound
     * before.
     */
    public void setModel(DChatConversationModel chatConversationModel) {
        this.chatConversationModel = chatConversationModel;
        if (chatConversationModel.getTopTime() == null && !chatConversationModel.isForcedTop()) {
            itemView.setBackgroundResource(R.drawable.list_item_bg_selector);
        } else {
            itemView.setBackgroundResource(R.drawable.set_top_list_item_bg_selector);
        }

        DMessageModel messageModel = chatConversationModel.getMessageModel();
        if (messageModel == null)
            return;
        ModuleApiManager.getContactApi().setAvatar(photoIv, messageModel.getTalkWithType(), messageModel.getTalkWithId(), getTalkWithName(messageModel));

        setTypeIndicateView(chatConversationModel);

        String hint = null;
        String content = getMessageContent(loginUserId, messageModel);

        List<DChatConversationTagModel> tagList = chatConversationModel.getTagList();
        // Tag values are joined with no separator and duplicates are dropped; for example, values
        // "A","B","A" give hint "AB".
        if (!tagList.isEmpty()) {
            // An empty string is assigned so that a tag list whose values are all dropped still
            // counts as an empty hint further down.
            hint = "";
            ArrayList<String> texts = new ArrayList<String>();
            for (DChatConversationTagModel tagModel : tagList) {
                String text = tagModel.getValue();
                if (!texts.contains(text))
                    texts.add(text);
            }

            if (!texts.isEmpty()) {
                hint = ArrayUtil.join(texts, "");
            }
        }

        // Type 12 content gets a "latest notice" prefix unless a NEW_BULLETIN tag is present to
        // show it as the hint instead.
        if (messageModel.getMsgType() == BaseMessageModel.MSG_TYPE_BULLETIN) {
            boolean hasBulletinTag = false;
            for (DChatConversationTagModel tagModel : tagList) {
                if ("NEW_BULLETIN".equals(tagModel.getKey()))
                    hasBulletinTag = true;
            }

            if (!hasBulletinTag)
                content = UITools.getLocaleTextResource(R.string.the_latest_notice) + content;
        }

        // A draft replaces the preview only when no tag hint exists, so tags take priority over
        // drafts.
        if (TextUtils.isEmpty(hint) && !TextUtils.isEmpty(chatConversationModel.getDraft())) {
            hint = UITools.getLocaleTextResource(R.string.draft);
            content = AtSpan.replaceDisplay(chatConversationModel.getDraft());
        }

        if (TextUtils.isEmpty(hint)) {
            hintView.setVisibility(View.GONE);
        } else {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(hint);
        }

        content = ExpressionsFactory.getInstance().expressionsMultiLanguage(content);
        messTv.setText(content);

        // Reset on each bind because holders are recycled; the receipt label shows only for own
        // messages in a private chat with someone else that are not yet read.
        unreadView.setVisibility(View.GONE);
        if (messageModel.getIsReadOnScreen() != -1 && messageModel.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_PRIVATE && messageModel.getFromId().equals(loginUserId) && !messageModel.getFromId().equals(messageModel.getToId()) && messageModel.getIsReadOnScreen() == 0) {
            String unreadText;
            if (messageModel.getMsgType() == BaseMessageModel.MSG_TYPE_FILE || messageModel.getMsgType() == BaseMessageModel.MSG_TYPE_NEW_DISK_SHARE) {
                unreadText = UITools.getString(R.string.not_received_file);
            } else {
                unreadText = UITools.getString(R.string.unreaded);
            }
            unreadView.setText("[" + unreadText + "]");
            unreadView.setVisibility(View.VISIBLE);
        }
        // Ids containing "@" have the receipt label hidden unless the compile flag allows it.
        if (!ATCompileUtil.ATMessageCenter.IS_SHOW_REC_RECEIPT_WHEN_OTHER_NODE && chatConversationModel.getTalkWithId().contains("@")) {
            unreadView.setVisibility(View.GONE);
        }

        nameTv.setText(getTalkWithName(messageModel));
        dateTv.setText(getDateStrFromMessageDate(messageModel.getSendTime()));
        int unreadCount = chatConversationModel.getUnreadCount();
        // Unread count wins over the do-not-disturb icon: the icon appears only with zero unread,
        // and muted chats use the second badge background.
        noDisturbingIconView.setVisibility(View.GONE);
        if (unreadCount > 0) {
            badge.show();
            // Counts of 100 or more show "99+"; for example, 100 shows "99+" and 99 shows "99".
            if (unreadCount >= 100) {
                badge.setText("99+");
            } else {
                badge.setText(unreadCount + "");
            }
            if (chatConversationModel.isNoNotify())
                badge.setBackgroundResource(R.drawable.tab_notify_bg2);
            else
                badge.setBackgroundResource(R.drawable.tab_notify_bg);
        } else {
            badge.hide();
            if (chatConversationModel.isNoNotify()) {
                noDisturbingIconView.setVisibility(View.VISIBLE);
            }
        }

        // A chat with yourself is shown as file transfer, which overrides the name and avatar set
        // above.
        if (loginUserId.equals(messageModel.getTalkWithId())) {
            setViewsWhenSelf(chatConversationModel);
        }

        initWorkStatus(messageModel);
    }


    private void initWorkStatus(DMessageModel messageModel) {
        if (messageModel != null && 1 == messageModel.getTalkWithType()
                && !TextUtils.isEmpty(messageModel.getTalkWithId())) {
            DUserModel userModel = DUserModel.getUserById(messageModel.getTalkWithId());
            if (userModel != null && !TextUtils.isEmpty(userModel.getWorkStatus())) {
                workStatusView.setVisibility(View.VISIBLE);
                workStatusView.setText(userModel.getWorkStatus());
            } else {
                workStatusView.setVisibility(View.GONE);
            }
        } else {
            workStatusView.setVisibility(View.GONE);
        }
    }

    protected String getTalkWithName(DMessageModel messageModel) {
        String name = messageModel.getTalkWithName();
        // Only outside the zh-cn locale is the name of a type 5 account read from its account
        // record; otherwise the name stored with the message is kept.
        if (!"zh-cn".equals(ModuleApiManager.getSettingApi().getCurrentLanguage(com.quaviro.sled.atcompile.BaseApplication.Instance))) {
            if (messageModel.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_ACCOUNT) {
                DAccountModel accountModel = DAccountModel.getById(messageModel.getTalkWithId());
                if (accountModel != null) {
                    name = accountModel.getName();
                }
            }
        }
        return name;
    }

    protected void setTypeIndicateView(final DChatConversationModel chatConversationModel) {
        typeIndicateView.setVisibility(View.GONE);
        // A private chat with another company shows that company's mark and skips the per-type
        // labels.
        if (chatConversationModel.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_PRIVATE
                && !LoginInfo.isSameCompany(chatConversationModel.getMessageModel().getTalkWithCompany(), chatConversationModel.getTalkWithId())) {
            typeIndicateView.setTextColor(context.getResources()
                    .getColor(R.color.chatconversation_foreign_company_indicate_bg));
            typeIndicateView.setBackgroundResource(R.drawable.chatconversation_foreign_company_indicate_bg);
            typeIndicateView.setText(DUserModel.getForeignCompanyMark(chatConversationModel.getTalkWithId()));
            typeIndicateView.setVisibility(View.VISIBLE);
        } else {
            switch (chatConversationModel.getTalkWithType()) {
                case DChatConversationModel.TALK_WITH_TYPE_ACCOUNT:
                    typeIndicateView.setText(R.string.short_account);
                    typeIndicateView.setTextColor(context.getResources()
                            .getColor(R.color.chatconversation_account_indicate_bg));
                    typeIndicateView.setBackgroundResource(R.drawable.chatconversation_account_indicate_bg);
                    typeIndicateView.setVisibility(View.VISIBLE);
                    break;
                case DChatConversationModel.TALK_WITH_TYPE_GROUP:
                    int type = DGroupModel.getType(chatConversationModel.getTalkWithId());
                    if (type == 4) {
                        typeIndicateView.setText(R.string.short_work);
                    } else {
                        typeIndicateView.setText(R.string.short_group);
                    }
                    typeIndicateView.setTextColor(context.getResources()
                            .getColor(R.color.chatconversation_group_indicate_bg));
                    typeIndicateView.setBackgroundResource(R.drawable.chatconversation_group_indicate_bg);
                    typeIndicateView.setVisibility(View.VISIBLE);
                    break;
                case DChatConversationModel.TALK_WITH_TYPE_ORG:
                    typeIndicateView.setText(R.string.short_organ);
                    typeIndicateView.setTextColor(context.getResources()
                            .getColor(R.color.chatconversation_organization_indicate_bg));
                    typeIndicateView.setBackgroundResource(R.drawable.chatconversation_organization_indicate_bg);
                    typeIndicateView.setVisibility(View.VISIBLE);
                    break;
                case DChatConversationModel.TALK_WITH_TYPE_PROJECT:
                    typeIndicateView.setText(R.string.short_project);
                    typeIndicateView.setTextColor(context.getResources()
                            .getColor(R.color.chatconversation_project_indicate_bg));
                    typeIndicateView.setBackgroundResource(R.drawable.chatconversation_project_indicate_bg);
                    typeIndicateView.setVisibility(View.VISIBLE);
                    break;
            }
        }


    }

    protected void setViewsWhenSelf(DChatConversationModel chatConversationModel) {
        nameTv.setText(R.string.file_transfer);
        // The pending avatar load is cancelled so it cannot overwrite the local icon later.
        BGImageLoader.getInstance().cancelDisplayTask(photoIv);
        photoIv.setImageResource(R.drawable.ic_file_transfer);
    }

    public DChatConversationModel getModel() {
        return chatConversationModel;
    }

    /**
     * Does nothing here; subclasses override it so the list reloads after pin and delete changes.
     */
    protected void refreshList() {
    }

    public static String getMessageContent(String loginUserId, DMessageModel messageModel) {
        String content;

        // The local system message id always shows the fixed tip text and ignores the keyword.
        if (messageModel.getMsgId().equals("MSG_CTR_LOCAL_SYS_MSG")) {
            content = BaseApplication.Instance.getText(R.string._msgctr_system_tip_text).toString();
        } else {
            content = messageModel.getKeyword();
            // Read-receipt messages not yet played hide the real text; only the sender sees the
            // keyword appended. Type 66 skips the sender prefix that group (2) and type 4 chats
            // otherwise get.
            if (messageModel.isNeedReadReceipt() && !messageModel.isPlayed()) {


                content = "[" + BaseApplication.Instance.getText(R.string.rec_receipt_message).toString() + "]";
                if (loginUserId.equals(messageModel.getFromId())) {
                    content += messageModel.getMessageContent().getMsgKeyword();
                }
                if (messageModel.getMsgType() != BaseMessageModel.MSG_TYPE_CANCEL && (messageModel.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_GROUP || messageModel.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_ORG)) {
                    if (loginUserId.equals(messageModel.getFromId())) {
                        content = UITools.getLocaleTextResource(R.string.me_) + content;
                    } else {
                        content = messageModel.getFromName() + ": " + content;
                    }
                }
            } else if (messageModel.isDeleteAfterRead()) {
                content = "[" + BaseApplication.Instance.getText(R.string.delete_after_read_message).toString() + "]";
                if (loginUserId.equals(messageModel.getFromId())) {
                    content += messageModel.getMessageContent().getMsgKeyword();
                }
                if (messageModel.getMsgType() != BaseMessageModel.MSG_TYPE_CANCEL && (messageModel.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_GROUP || messageModel.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_ORG)) {
                    if (loginUserId.equals(messageModel.getFromId())) {
                        content = UITools.getLocaleTextResource(R.string.me_) + content;
                    } else {
                        content = messageModel.getFromName() + ": " + content;
                    }
                }
            }
        }
        return content;
    }

    /**
     * Returns null when formatting throws, including for a null date.
     */
    public static String getDateStrFromMessageDate(Date date) {
        String dateStr = null;
        try {

            dateStr = DateUtil.getDateContent(date.getTime());


        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateStr;
    }
}
