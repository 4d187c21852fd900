/*
 * Renders a voice call record as a bubble with a tinted call icon and description text, and lets
 * the receiving side tap it to rejoin the session. Its behaviour mirrors the video call holder:
 * the icon bitmaps come from VideoCallMessageViewHolder's static weak cache, the description comes
 * from the message's local extra info, and binding may reset call message states when the message
 * is unplayed and no call is busy. Read receipts, multi-select and forwarding are disabled.
 */
package com.quaviro.message.view.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.message.VoiceCallMessageContent;
import com.quaviro.sled.msgctr.MessageHelper;
import com.quaviro.sled.plugin.ChatRtcPlugin;
import com.quaviro.json.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class VoiceCallMessageViewHolder extends MessageOrientationBubbleViewHolder implements View.OnClickListener{

    protected ImageView callIconView;
    protected TextView textView;

    public VoiceCallMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(itemView, adapter, isReceiver);
    }

    @Override
    public void initialize() {
        super.initialize();

        View contentView = layoutInflater.inflate(R.layout.chat_msg_content_call, null);

        callIconView = contentView.findViewById(R.id.call_icon_view);
        textView = contentView.findViewById(R.id.text_view);

        setContentView(contentView);

        // Tapping anywhere in the content area goes to onClick.
        contentView.setOnClickListener(this);
    }

    @Override
    protected void initOtherAfterSetContentView(){
        super.initOtherAfterSetContentView();

        // Uses the video call holder's cached icon, so both call types share one bitmap per side.
        callIconView.setImageBitmap(VideoCallMessageViewHolder.getOtherCallIcon());
        textView.setTextColor(ATCompileUtil.ATMessageCenter.CHAT_OTHER_TEXT_COLOR);
    }

    @Override
    protected void initSelfAfterSetContentView(){
        super.initSelfAfterSetContentView();

        callIconView.setImageBitmap(VideoCallMessageViewHolder.getSelfCallIcon());
        textView.setTextColor(ATCompileUtil.ATMessageCenter.CHAT_SELF_TEXT_COLOR);
    }

    @Override
    public void setMessageEntityCore(DMessageModel msgEntity) {
        super.setMessageEntityCore(msgEntity);
        // Reads the msgEntity field, so it must run after the super call.
        checkMsgState();
        VoiceCallMessageContent messageContent = (VoiceCallMessageContent) msgEntity.getMessageContent();

        // Cleared first so a recycled view shows empty text when "desc" is missing and getString
        // throws.
        textView.setText("");
        try {
            JSONObject extraInfo = msgEntity.getLocalExtraInfo();
            textView.setText(extraInfo.getString("desc"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setRecReceiptView() {
        // Voice call records show no read receipt.
        recReceiptTextView.setVisibility(View.GONE);
    }

    protected void checkMsgState() {
        if (!msgEntity.isPlayed() && !ChatRtcPlugin.isBusy()) {
            MessageHelper.resetAllCallMsgStateWhenStart();
            msgEntity.refresh();
        }
    }

    @Override
    protected boolean canOpenSelectMode() {
        return false;
    }

    @Override
    protected List<ViewHolderLongClickMenu> getContextMenuItemList() {
        List<ViewHolderLongClickMenu> menuItemList = super.getContextMenuItemList();

        // Removal matches through ViewHolderLongClickMenu.equals, so the freshly fetched forward
        // entry removes the inherited one.
        menuItemList.remove(getLongClickMenuForward());

        return menuItemList;
    }

    @Override
    public void onClick(View v) {
        // Only the receiving side may rejoin, and not during a call or in a private conversation.
        if(!isReceiver || ChatRtcPlugin.isTalking() || msgEntity.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_PRIVATE)
            return;

        // An exception while reading the flag is logged and the rejoin still proceeds.
        try {
            JSONObject extraInfo = msgEntity.getLocalExtraInfo();
            boolean rejoinDisable = JsonUtil.getBoolean(extraInfo, "rejoinDisable", false);
            if(rejoinDisable)
                return;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        VoiceCallMessageContent messageContent = (VoiceCallMessageContent) msgEntity.getMessageContent();

        try {
            // Voice calls also rejoin through the content's video session id and this message's
            // id; failures are only logged.
            ChatRtcPlugin.getChatRtcApi().rejoin(messageContent.getVideoSessionId(), msgEntity.getMsgId());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
