/*
 * Renders a call record in the chat list as a bubble with a tinted call icon and a description
 * line, and lets the receiving side tap it to rejoin the call session. initialize inflates the
 * content view and makes the holder its click listener, and the self or other styling hook then
 * picks the icon and text color for that side. Binding reads the description from the message's
 * local extra info and may reset call message states first. The two tinted icons sit in static
 * weak references shared by every holder, including the voice call holder.
 */
package com.quaviro.message.view.viewholder;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.message.VideoCallMessageContent;
import com.quaviro.sled.msgctr.MessageHelper;
import com.quaviro.sled.plugin.ChatRtcPlugin;
import com.quaviro.sled.util.BGTheme;
import com.quaviro.sled.util.GraphicsHelper;
import com.quaviro.json.JsonUtil;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class VideoCallMessageViewHolder extends MessageOrientationBubbleViewHolder implements View.OnClickListener{

    /**
     * Icon tinted with the other-side text color, held weakly so it can be reclaimed once no view
     * shows it; the getter rebuilds it on demand.
     */
    protected static WeakReference<Bitmap> otherCallIconRef;
    protected static WeakReference<Bitmap> selfCallIconRef;

    protected ImageView callIconView;
    protected TextView textView;

    public VideoCallMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(itemView, adapter, isReceiver);
    }

    @Override
    public void initialize() {
        super.initialize();

        View contentView = layoutInflater.inflate(R.layout.chat_msg_content_call, null);

        callIconView = contentView.findViewById(R.id.call_icon_view);
        textView = contentView.findViewById(R.id.text_view);

        setContentView(contentView);

        // The whole content area is the click target and is handled by onClick below.
        contentView.setOnClickListener(this);
    }

    @Override
    protected void initOtherAfterSetContentView(){
        super.initOtherAfterSetContentView();

        callIconView.setImageBitmap(getOtherCallIcon());
        textView.setTextColor(ATCompileUtil.ATMessageCenter.CHAT_OTHER_TEXT_COLOR);
    }

    @Override
    protected void initSelfAfterSetContentView(){
        super.initSelfAfterSetContentView();

        callIconView.setImageBitmap(getSelfCallIcon());
        textView.setTextColor(ATCompileUtil.ATMessageCenter.CHAT_SELF_TEXT_COLOR);
    }

    @Override
    public void setMessageEntityCore(DMessageModel msgEntity) {
        super.setMessageEntityCore(msgEntity);
        // checkMsgState reads the msgEntity field rather than the parameter, so it runs after the
        // super call; an unplayed message with no busy call resets all call message states and
        // reloads this message.
        checkMsgState();
        VideoCallMessageContent messageContent = (VideoCallMessageContent) msgEntity.getMessageContent();

        // Cleared first so a recycled holder shows empty text instead of the previous message's
        // text when extra info is null or lacks "desc" and getString throws.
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
        // Call records never show a read receipt.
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
        // Call records cannot enter multi-select mode.
        return false;
    }

    @Override
    protected List<ViewHolderLongClickMenu> getContextMenuItemList() {
        List<ViewHolderLongClickMenu> menuItemList = super.getContextMenuItemList();

        // Forwarding is dropped from the inherited menu; remove matches through
        // ViewHolderLongClickMenu.equals, which compares type, name, action and extended object.
        menuItemList.remove(getLongClickMenuForward());

        return menuItemList;
    }

    /**
     * Returns the cached bitmap while it is still alive, otherwise builds a new one and caches it
     * weakly; VoiceCallMessageViewHolder calls this too.
     */
    protected static Bitmap getOtherCallIcon(){
        Bitmap result = null;
        if(otherCallIconRef != null)
            result = otherCallIconRef.get();

        if(result == null) {
            result = createCallIcon(ATCompileUtil.ATMessageCenter.CHAT_OTHER_TEXT_COLOR);
            otherCallIconRef = new WeakReference<Bitmap>(result);
        }

        return result;
    }

    protected static Bitmap getSelfCallIcon(){
        Bitmap result = null;
        if(selfCallIconRef != null)
            result = selfCallIconRef.get();

        if(result == null) {
            result = createCallIcon(ATCompileUtil.ATMessageCenter.CHAT_SELF_TEXT_COLOR);
            selfCallIconRef = new WeakReference<Bitmap>(result);
        }

        return result;
    }

    /**
     * Loads the call drawable through the application resources, converts it to a bitmap and
     * recolors it, so one drawable serves both sides.
     */
    protected static Bitmap createCallIcon(int color) {
        Drawable drawable = BaseApplication.Instance.getResources().getDrawable(R.drawable.ic_chat_call);
        return BGTheme.drawColorForBitmap(GraphicsHelper.drawableToBitmap(drawable), color);
    }

    @Override
    public void onClick(View v) {
        // Only the receiving side may rejoin, and not while a call is in progress or in a private
        // conversation.
        if(!isReceiver || ChatRtcPlugin.isTalking() || msgEntity.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_PRIVATE)
            return;

        try {
            // An exception while reading the flag is logged and control falls through to the
            // rejoin.
            JSONObject extraInfo = msgEntity.getLocalExtraInfo();
            boolean rejoinDisable = JsonUtil.getBoolean(extraInfo, "rejoinDisable", false);
            if(rejoinDisable)
                return;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        VideoCallMessageContent messageContent = (VideoCallMessageContent) msgEntity.getMessageContent();

        try {
            // Rejoins with the content's session id and this message's id; failures are only
            // logged.
            ChatRtcPlugin.getChatRtcApi().rejoin(messageContent.getVideoSessionId(), msgEntity.getMsgId());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
