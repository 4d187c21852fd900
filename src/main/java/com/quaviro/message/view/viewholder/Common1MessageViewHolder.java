/*
 * Renders a chat bubble with an icon, a title and a description taken from a
 * Common1MessageContent, and on tap hands the content's action parameters to the discovery module
 * API. initialize inflates the layout, keeps the three views and wires the click and long-click
 * listeners. setMessageEntityCore must run after initialize because it writes into those views. It
 * also stores messageContent, which onClick later reads together with the conversation target.
 */
package com.quaviro.message.view.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.message.Common1MessageContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class Common1MessageViewHolder extends MessageOrientationBubbleViewHolder implements View.OnClickListener {

    protected ImageView iconView;
    protected TextView titleView;
    protected TextView descView;

    protected Common1MessageContent messageContent;

    public Common1MessageViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(itemView, adapter, isReceiver);
    }

    @Override
    public void initialize() {
        super.initialize();

        // The layout is inflated without a parent and then attached through setContentView, which
        // places it inside the bubble.
        View contentView = layoutInflater.inflate(R.layout.chat_msg_content_common1, null);

        iconView = (ImageView) contentView.findViewById(R.id.icon_view);
        titleView = (TextView) contentView.findViewById(R.id.title_view);
        descView = (TextView) contentView.findViewById(R.id.desc_view);

        this.setContentView(contentView);

        contentView.setOnClickListener(this);
        contentView.setOnLongClickListener(this.defaultLongClickListener);
    }

    @Override
    protected void initSelfAfterSetContentView() {
        super.initSelfAfterSetContentView();
        // The background for messages on the user's own side is applied after the base setup so
        // that it replaces whatever the base class set.
        contentLayout.setBackgroundResource(R.drawable.chat_msg_cell_self_inversion_white_content_selector);
    }

    @Override
    public void setMessageEntityCore(DMessageModel msgEntity) {
        super.setMessageEntityCore(msgEntity);

        messageContent = (Common1MessageContent) msgEntity.getMessageContent();

        //默认icon
        iconView.setImageResource(R.drawable.ic_service_default);
        // The default icon is set on every bind, before any load, so a reused holder never keeps
        // the previous message's image while the URL loads or when this message has no icon.
        if(!TextUtils.isEmpty(messageContent.getIcon()))
            ImageLoader.getInstance().displayImage(HttpRequestClient.getFileUrl(messageContent.getIcon()), iconView);

        // Colors are reapplied on each bind, so recycled views always show the compile-time title
        // and description colors.
        titleView.setTextColor(ATCompileUtil.ATMessageCenter.CHAT_COMMON_TITLE_COLOR);
        descView.setTextColor(ATCompileUtil.ATMessageCenter.CHAT_COMMON_DESC_COLOR);
        titleView.setText(messageContent.getTitle());
        descView.setText(messageContent.getDesc());
    }

    @Override
    public void onClick(View v) {
        // Any exception, such as a click arriving before messageContent is bound, is printed and
        // swallowed. The read receipt is sent only when invoke did not throw.
        try {
            Map<String, String> defaultParams = new HashMap<>();
            defaultParams.put("title", messageContent.getTitle());
            // The talk-with type is turned into a string by concatenation because the parameter
            // map holds only strings.
            defaultParams.put("targetType", "" + (msgEntity.getTalkWithType()));
            defaultParams.put("targetId", msgEntity.getTalkWithId());
            String actionParams = messageContent.getActionParams();
            ModuleApiManager.getDiscoveryApi()
                    .invoke(this.context, actionParams, defaultParams);
            sendReadedWhenReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
