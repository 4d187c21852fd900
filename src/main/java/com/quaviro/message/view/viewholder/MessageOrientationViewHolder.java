/*
 * Binds one chat message into a two-sided cell, where the constructor's isReceiver flag picks the
 * other-party or self layout and steers every later step. initialize inflates that cell, finds the
 * shared views and sets the avatar click. setContentView must run after initialize because it
 * fills contentLayout; it also wires the listeners for that side. setMessageEntityCore and
 * onBindViewHolder refresh the name, avatar, send-status and read-receipt views from msgEntity.
 * recReceiptTextView, sendStatusSending and sendStatusFailed are only looked up inside
 * setContentView, so binding a message before that call would touch null views.
 */
package com.quaviro.message.view.viewholder;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.message.view.fragment.RecReceiptMessageFragment;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.msgctr.MessageHelper;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;

public class MessageOrientationViewHolder
        extends MessageViewHolder {

    protected View contentView;
    public ViewGroup contentLayout;
    protected ImageView photoView;
    protected TextView nameView;
    protected TextView nameTypeView;
    protected TextView recReceiptTextView;
    protected View recReceiptTipView;

    protected View sendStatusSending;
    protected View sendStatusFailed;

    /**
     * True selects the other-party layout, the avatar long-press and receiver receipt rules; false
     * selects the self layout with send-status views and resend.
     */
    protected boolean isReceiver;

    public MessageOrientationViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(itemView, adapter);
        this.isReceiver = isReceiver;
    }

    /**
     * The cell is inflated with no parent and handed to addContentViewToLayout in initialize.
     */
    protected View createCellLayout() {
        View cellLayout;
        if (isReceiver)
            cellLayout = layoutInflater.inflate(R.layout.chat_msg_other_cell, null);
        else
            cellLayout = layoutInflater.inflate(R.layout.chat_msg_self_cell, null);
        return cellLayout;
    }

    @Override
    public void initialize() {
        super.initialize();
        addContentViewToLayout(createCellLayout());

        // nameTypeView is null-checked wherever it is used, so a cell layout without that id is
        // tolerated.
        photoView = rootLayout.findViewById(R.id.photo_view);
        nameView = rootLayout.findViewById(R.id.name_view);
        nameTypeView = rootLayout.findViewById(R.id.name_type_view);
        contentLayout = rootLayout.findViewById(R.id.content_layout);
        recReceiptTipView = rootLayout.findViewById(R.id.rec_receipt_tip_view);

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fromType picks which card opens: 1 opens a user card, 5 an account card with the
                // chat button off, 7 a group robots card keyed by name and id; any other value
                // does nothing.
                switch (msgEntity.getFromType()) {
                    case 1:
                        boolean isShowChatButton = false; // 是否显示聊天按钮...
                        // The chat button is offered only in group or account conversations and
                        // only when the sender is not the logged-in user. Example: a group message
                        // from someone else gives true, your own group message gives false, and
                        // any private message stays false.
                        if (msgEntity.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_GROUP
                                || msgEntity.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_ACCOUNT) {
                            if (ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(msgEntity.getFromId()))
                                isShowChatButton = false;
                            else
                                isShowChatButton = true;
                        }

                        ModuleApiManager.getContactApi()
                                .startContactUserCardActivity(context,
                                        msgEntity.getFromId(), isShowChatButton);
                        break;
                    case 5:
                        ModuleApiManager.getContactApi()
                                .startContactAccountCardActivity(context,
                                        msgEntity.getFromId(), false);
                        break;
                    case 7:
                        ModuleApiManager.getContactApi()
                                .startContactGroupRobotsCardActivity(context,
                                        msgEntity.getFromName(), msgEntity.getFromId());
                        break;
                }
            }
        });
    }

    /**
     * Reached from setContentView for received messages only. The long-press is passed to the
     * adapter when one is set, and returning true consumes it so no click follows.
     */
    protected void initOtherAfterSetContentView() {
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (adapter != null)
                    adapter.onAvatarLongClick(msgEntity);
                return true;
            }
        });
    }

    /**
     * Marks the message as a resend in sending state and persists it with update. It refreshes the
     * cell before sendDMessage, so the failed icon gives way to the sending indicator at once.
     */
    View.OnClickListener reSendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            msgEntity.setResend(true);
            msgEntity.setSendStatus(BaseMessageModel.MSG_SEND_STATUS_SENDING);
            msgEntity.update();
            refresh();
            MessageService.getClient().sendDMessage(msgEntity, null, null);

        }
    };

    /**
     * Runs for own messages only, after setContentView has looked up recReceiptTextView, which
     * must be non-null here.
     */
    protected void initSelfAfterSetContentView() {
        sendStatusSending = rootLayout.findViewById(R.id.send_status_sending);
        sendStatusFailed = rootLayout.findViewById(R.id.send_status_failed);
        sendStatusFailed.setOnClickListener(reSendClickListener);

        recReceiptTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only group messages open the receipt detail screen, passing msgId; in other
                // conversation types the tap does nothing.
                if (msgEntity.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_GROUP) {
                    Intent intent = NormalFragmentActivity.makeIntent(context, RecReceiptMessageFragment.class);
                    intent.putExtra("msgId", msgEntity.getMsgId());
                    context.startActivity(intent);
                }


            }

        });
    }

    /**
     * Removing old children first keeps a repeated call from stacking bodies; the body fills the
     * width and wraps its height. Each call re-attaches the side's listeners, replacing the
     * earlier ones.
     */
    protected void setContentView(View contentView) {
        this.contentView = contentView;
        contentLayout.removeAllViews();
        contentLayout.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Looked up after the body is added and before the side-specific init, which sets its
        // click listener.
        recReceiptTextView = rootLayout.findViewById(R.id.rec_receipt_text_view);

        if (isReceiver)
            initOtherAfterSetContentView();
        else
            initSelfAfterSetContentView();
    }

    public View getContentView() {
        return this.contentView;
    }

    /**
     * The name and avatar are set first, then the status and receipt views for the side this
     * holder was built for.
     */
    @Override
    public void setMessageEntityCore(DMessageModel entity) {
        super.setMessageEntityCore(entity);
        setUserInfoViews();

        if (!isReceiver)
            setMessageEntityOnSelf();
        else
            setMessageEntityOnOther();
    }

    /**
     * Unlike setMessageEntityCore, this re-runs only the status and receipt updates, not
     * setUserInfoViews.
     */
    @Override
    public void onBindViewHolder() {
        super.onBindViewHolder();
        if (!isReceiver)
            setMessageEntityOnSelf();
        else
            setMessageEntityOnOther();
    }

    /**
     * The name line shows only for received messages outside private chats. fromType 1 uses
     * DUserModel.getDisplayName, 7 also shows the type tag, and other types show the raw fromName.
     * The tag is hidden first so a reused cell does not keep it, and the avatar is set for both
     * sides.
     */
    protected void setUserInfoViews() {
        hideNameTypeView();
        if (!isReceiver) {
            nameView.setVisibility(View.GONE);
        }
        else {
            if (msgEntity.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_PRIVATE) {
                nameView.setVisibility(View.GONE);
            } else {
                nameView.setVisibility(View.VISIBLE);
                if (msgEntity.getFromType() == 1)
                    nameView.setText(DUserModel.getDisplayName(msgEntity.getFromName(), msgEntity.getFromId()));
                else if (7 == msgEntity.getFromType()) {
                    nameView.setText(msgEntity.getFromName());
                    showNameTypeView();
                } else {
                    nameView.setText(msgEntity.getFromName());
                }
            }
        }
        ModuleApiManager.getContactApi()
                .setAvatar(photoView, msgEntity.getFromType(),
                        msgEntity.getFromId(), msgEntity.getFromName());
    }

    private void showNameTypeView() {
        if (nameTypeView != null) {
            nameTypeView.setVisibility(View.VISIBLE);
        }
    }

    private void hideNameTypeView() {
        if (nameTypeView != null) {
            nameTypeView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setCheckedViewVisibility(boolean isVisibility) {
        super.setCheckedViewVisibility(isVisibility);
        // When selection is shown on a received message whose avatar is GONE, the check view gets
        // a right margin of 5dp, converted to pixels by dip2px.
        if (isVisibility && msgEntity.isReceived() && photoView.getVisibility() == View.GONE) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) checkedView.getLayoutParams();
            mlp.rightMargin = UnitConverter.dip2px(5);
            checkedView.setLayoutParams(mlp);
        }
    }

    protected void setMessageEntityOnSelf() {
        setSendStatusViews();
        setRecReceiptView();
    }

    protected void setMessageEntityOnOther() {
        setRecReceiptView();
    }

    /**
     * INVISIBLE rather than GONE keeps the status slot's space, so the bubble does not shift as
     * the status changes; success or any other status hides both views.
     */
    protected void setSendStatusViews() {
        if (msgEntity.getSendStatus() == BaseMessageModel.MSG_SEND_STATUS_SENDING) {
            sendStatusSending.setVisibility(View.VISIBLE);
            sendStatusFailed.setVisibility(View.INVISIBLE);
        } else if (msgEntity.getSendStatus() == BaseMessageModel.MSG_SEND_STATUS_FAIL) {
            sendStatusSending.setVisibility(View.INVISIBLE);
            sendStatusFailed.setVisibility(View.VISIBLE);
        } else {
            sendStatusSending.setVisibility(View.INVISIBLE);
            sendStatusFailed.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A label is considered only for a message that was sent successfully, was not sent to its own
     * sender, and has an isReadOnScreen value other than -1 or 2. Own messages that ask for a
     * receipt qualify in any conversation type. Otherwise, when the build flag for receipts on all
     * messages is set, own private messages and received account messages qualify.
     */
    protected void setRecReceiptView() {
        boolean isNeedShowRecRecepitView = false;

        if (msgEntity.getSendStatus() == BaseMessageModel.MSG_SEND_STATUS_SUCCESS
                && !msgEntity.getFromId().equals(msgEntity.getToId())
                && msgEntity.getIsReadOnScreen() != -1
                && msgEntity.getIsReadOnScreen() != 2) {

            if (msgEntity.isNeedReadReceipt() && !isReceiver) // 不管是不是群，都校验这条是否需要回执
                isNeedShowRecRecepitView = true;
            else if (ATCompileUtil.ATMessageCenter.IS_NEED_RECEIPT_FOR_ALL_MSG) {
                if (msgEntity.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_PRIVATE && !isReceiver)
                    isNeedShowRecRecepitView = true;
                else if (msgEntity.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_ACCOUNT && isReceiver)
                    isNeedShowRecRecepitView = true;
            }
        }

        // When this build flag is off, conversations whose id contains '@' never show the label,
        // overriding every check above.
        if (!ATCompileUtil.ATMessageCenter.IS_SHOW_REC_RECEIPT_WHEN_OTHER_NODE && msgEntity.getTalkWithId().contains("@"))
            isNeedShowRecRecepitView = false;

        // A group read count of -1 is treated as not loaded, so a refresh is requested; the counts
        // below are read after this call.
        if (isNeedShowRecRecepitView
                && msgEntity.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_GROUP
                && msgEntity.getRecReceiptReadedCount() == -1)
            msgEntity.refreshRecReceiptCount();


        // Hidden before the early return, so a reused cell never keeps a previous label.
        recReceiptTextView.setVisibility(View.GONE);
        if (!isNeedShowRecRecepitView) {
            return;
        }

        final int grayColor = 0xff999999;
        if (msgEntity.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_PRIVATE
                || msgEntity.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_ACCOUNT) {
            recReceiptTextView.setVisibility(View.VISIBLE);
            // For private and account chats, isReadOnScreen 1 shows the read text in gray; any
            // other value shows the unread text in the common_bg color.
            recReceiptTextView.setText(msgEntity.getIsReadOnScreen() == 1 ? getReadedString() : getUnreadedString());
            recReceiptTextView.setTextColor(msgEntity.getIsReadOnScreen() == 1 ? grayColor : BaseApplication.getInstanceResources().getColor(R.color.common_bg));
        } else if (msgEntity.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_GROUP) {
            // For groups, a total of read and unread at or below zero shows nothing, for example
            // -1 and 0 before the counts load. Unread 0 shows the all-read text in gray. With read
            // 3 and unread 2, the unread-count string is formatted with "2".
            if (msgEntity.getRecReceiptReadedCount() + msgEntity.getRecReceiptUnreadedCount() <= 0)
                return;
            recReceiptTextView.setVisibility(View.VISIBLE);
            if (msgEntity.getRecReceiptUnreadedCount() == 0) {
                recReceiptTextView.setText(getAllReadedString());
                recReceiptTextView.setTextColor(grayColor);
            } else {
                recReceiptTextView.setText(StringUtil.format(getUnreadedPersonCountString(), "" + msgEntity.getRecReceiptUnreadedCount()));
                recReceiptTextView.setTextColor(BaseApplication.getInstanceResources().getColor(R.color.common_bg));
            }
        }
    }

    protected void sendReadedWhenReceiver() {
        // 作为接收方且消息尚未读时，发送已读回执指令
        if (isReceiver) {
            if (msgEntity.getIsReadOnScreen() != 1)
                MessageHelper.sendRecReceiptReadedInstruct(msgEntity);

        }
    }

    /**
     * setRecReceiptView takes all of its receipt wording from these four overridable getters.
     */
    protected String getReadedString() {
        return UITools.getString(R.string.readed);
    }

    protected String getUnreadedString() {
        return UITools.getString(R.string.unreaded);
    }

    protected String getAllReadedString() {
        return UITools.getString(R.string.all_readed);
    }

    protected String getUnreadedPersonCountString() {
        return UITools.getString(R.string.unreaded_person_count);
    }

}
