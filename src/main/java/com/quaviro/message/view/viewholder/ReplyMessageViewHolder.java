/*
 * Shows a reply message: a header with the quoted message's sender and brief, above a rendering of
 * this message's own content built by ChatRecycleView. The quoted message comes from
 * msgEntity.getReplyMsg and is kept in replyMsg. A header click uses it to scroll to the quoted
 * message when both belong to the same conversation. Separate colour schemes apply to the other
 * side's bubble and to this user's bubble.
 */
package com.quaviro.message.view.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.message.MessageContent;

import java.util.List;

public class ReplyMessageViewHolder extends MessageOrientationBubbleViewHolder
    implements View.OnClickListener {
    protected View lineView1;
    protected View lineView2;
    protected View replyFromLayout;
    protected TextView replyFromNameView;
    protected TextView replyFromBriefView;
    protected ViewGroup replyContentWrapperView;
    protected View replyContentView;
    protected DMessageModel replyMsg;

    public ReplyMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceive) {
        super(itemView, adapter, isReceive);
    }

    @Override
    public void initialize() {
        super.initialize();
        View view = layoutInflater.inflate(R.layout.chat_msg_content_reply, null);
        lineView1 = view.findViewById(R.id.line_view1);
        lineView2 = view.findViewById(R.id.line_view2);
        replyFromLayout = view.findViewById(R.id.reply_from_layout);
        replyFromNameView = (TextView) view.findViewById(R.id.reply_from_name_view);
        replyFromBriefView = (TextView) view.findViewById(R.id.reply_from_brief_view);
        replyContentWrapperView = (ViewGroup) view.findViewById(R.id.reply_content_wrapper_view);
        setContentView(view);
        replyFromLayout.setOnClickListener(this);
        // Long presses on the bubble are passed to the embedded content view so its own long-click
        // handling runs. The event is always reported as consumed.
        rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(replyContentView != null)
                    replyContentView.performLongClick();
                return true;
            }
        });
    }
    @Override
    protected void initOtherAfterSetContentView() {
        super.initOtherAfterSetContentView();
        // Colours are ARGB ints: grey dividers and translucent black text for the other side,
        // while initSelfAfterSetContentView uses translucent white.
        lineView1.setBackgroundColor(0xffe5e5e5);
        lineView2.setBackgroundColor(0xffe5e5e5);
        replyFromNameView.setTextColor(0x7f000000);
        replyFromBriefView.setTextColor(0xc8000000);
    }
    @Override
    protected void initSelfAfterSetContentView() {
        super.initSelfAfterSetContentView();
        lineView1.setBackgroundColor(0x4bffffff);
        lineView2.setBackgroundColor(0x7fffffff);
        replyFromNameView.setTextColor(0xc8ffffff);
        replyFromBriefView.setTextColor(0xc8ffffff);
    }

    @Override
    public void setMessageEntityCore(DMessageModel msgEntity) {
        replyMsg = msgEntity.getReplyMsg();
        // Without a quoted message nothing is bound, not even the superclass fields, so the views
        // keep what the previous binding drew.
        if(replyMsg == null)
            return;
        MessageContent replyMsgContent = replyMsg.getMessageContent();

        super.setMessageEntityCore(msgEntity);
        replyFromNameView.setText(replyMsg.getFromName());
        replyFromBriefView.setText(replyMsgContent.getBrief());
        // The inner view is built from a clone marked as successfully sent, so it renders as a
        // finished message whatever this message's real send status is.
        DMessageModel tmpMsg = msgEntity.clone();
        tmpMsg.setMsgType(msgEntity.getMsgType());
        tmpMsg.setContent(msgEntity.getContent());
        tmpMsg.setSendStatus(BaseMessageModel.MSG_SEND_STATUS_SUCCESS);
        View contentView = ChatRecycleView.createContentViewByMessage(context, tmpMsg, chatRecycleView);
        // Clearing the click listener stops the embedded view from handling taps the way a
        // standalone message would.
        contentView.setOnClickListener(null);
        // Remove the previous binding's content before adding the new one, since holders are
        // reused.
        replyContentWrapperView.removeAllViews();
        replyContentWrapperView.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        replyContentView = contentView;
    }

    @Override
    public void onClick(View v) {
        // Scrolling needs the recycler view, a quoted message and matching conversation ids.
        // Otherwise the tap does nothing.
        if(chatRecycleView != null && replyMsg != null &&
            replyMsg.getTalkWithId().equals(msgEntity.getTalkWithId()))
            chatRecycleView.scrollToSpecifyMessage(msgEntity.getReplyMsgId());
    }

    @Override
    protected List<ViewHolderLongClickMenu> getContextMenuItemList() {
        return super.getContextMenuItemList();
    }
}
