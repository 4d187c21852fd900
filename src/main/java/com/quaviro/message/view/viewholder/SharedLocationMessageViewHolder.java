/*
 * Shows the chat line announcing that location sharing has started in a conversation, as a text
 * bubble with a location icon. setMessageEntityCore reads the integer "cmd" from the JSON message
 * body, and only cmd 1 sets the text and a colour that depends on whether the conversation's share
 * session is running. The click listener set in initialize checks that session again on each tap
 * and opens the location-share screen only while it is running. Icon side and bubble direction
 * come from the self and other hooks, and the read-receipt label and menu mode are switched off.
 */
package com.quaviro.message.view.viewholder;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.LocationShare.SingleLocationShareService;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DGroupUserRelationModel;
import com.quaviro.sled.model.DLocationShareSessionModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.json.JsonUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;

import org.json.JSONObject;

/**
 * Description : 位置共享消息类
 */
public class SharedLocationMessageViewHolder extends MessageOrientationBubbleViewHolder
{
    public SharedLocationMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver)
    {
        super(itemView, adapter, isReceiver);
    }

    private TextView textView;
    private int cmd;
    /**
     * The localized announcement text is loaded once per holder and padded with a space in
     * setMessageEntityCore.
     */
    private String text = UITools.getLocaleTextResource(R.string.who_start_location_sharing);

    public void initialize()
    {
        super.initialize();

        textView = (TextView) layoutInflater.inflate(R.layout.chat_msg_content_text, null);
        // The inflated size in pixels is multiplied by the user's text-size setting, so a multiple
        // of 1.2 turns 20px into 24px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * ModuleApiManager.getSettingApi().getTextSizeMultiple());
        setContentView(textView);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session is looked up by talk type and a local session id built from the
                // conversation id, at the moment of the tap rather than at bind time.
                if(DLocationShareSessionModel.isRunning(msgEntity.getTalkWithType(),
                        SingleLocationShareService.createLocalSessionId(msgEntity.getTalkWithId()))) {
                    // 群聊中已不在群内则不打开
                    if(msgEntity.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_GROUP &&
                            !DGroupUserRelationModel.isExists(msgEntity.getTalkWithId(), ModuleApiManager.getAuthApi().getLoginInfo().getUserId())){
                        // Does nothing when the local user is not in the group, and does not fall
                        // through to open the screen.
                        return;
                    }
                    SingleLocationShareService.startLocationShareFragment(context, true,
                            msgEntity.getTalkWithType(), msgEntity.getTalkWithId(), msgEntity.getTalkWithCompany(), msgEntity.getTalkWithName());
                }
            }
        });
    }

    @Override
    public void setMessageEntityCore(DMessageModel msgEntity) {
        super.setMessageEntityCore(msgEntity);
        try {
            String content = msgEntity.getContent();
            // A missing key or malformed JSON is printed and swallowed, so cmd keeps the value it
            // had before this bind.
            cmd = JsonUtil.getInteger(new JSONObject(content), "cmd");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // cmd == 1 当前为开始位置共享的消息
        if(cmd == 1) {
            // The space sits on the side nearer the icon: a message sent by the local user gets a
            // trailing space and the icon on the right, while others get a leading space and the
            // icon on the left. Each check adds at most one space per end.
            if(ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(msgEntity.getFromId())) {
                if(!text.endsWith(" ")) {
                    text += " ";
                }
            }
            else {
                if(!text.startsWith(" ")) {
                    text = " " + text;
                }
            }
            textView.setText(text);
            if(!DLocationShareSessionModel.isRunning(msgEntity.getTalkWithType(), SingleLocationShareService.createLocalSessionId(msgEntity.getTalkWithId()))) {
                // A stopped session shows grey text whatever the side, and a running one uses the
                // normal receiver or sender colour.
                textView.setTextColor(Color.parseColor("#7A7A7A"));
            }
            else if(isReceiver) {
                textView.setTextColor(ATCompileUtil.ATMessageCenter.CHAT_OTHER_TEXT_COLOR);
            }
            else {
                textView.setTextColor(ATCompileUtil.ATMessageCenter.CHAT_SELF_TEXT_COLOR);
            }
        }
    }

    @Override
    protected boolean canOpenMenuMode() {
        // Returning false keeps this holder out of menu mode.
        return false;
    }

    @Override
    protected void initOtherAfterSetContentView() {
        super.initOtherAfterSetContentView();
        UnitConverter.dip2px(context, 13.0f);
        UITools.getLocaleTextResource(R.string.who_start_location_sharing);
        Drawable drawable = context.getResources().getDrawable(R.drawable.location_share_icon_dark);
        // setCompoundDrawables draws nothing unless bounds are set, so the bounds are taken from
        // the drawable's minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // Received messages show the icon at the start of the text.
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    protected void initSelfAfterSetContentView() {
        super.initSelfAfterSetContentView();

        Drawable drawable = context.getResources().getDrawable(R.drawable.location_share_icon_dark);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // Sent messages show the icon at the end of the text.
        textView.setCompoundDrawables(null, null, drawable, null);
    }

    @Override
    protected void setRecReceiptView() {
        // This message type never shows a read-receipt label.
        recReceiptTextView.setVisibility(View.GONE);
    }

}
