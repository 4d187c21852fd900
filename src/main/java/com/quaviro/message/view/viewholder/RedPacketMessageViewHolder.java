/*
 * Shows a red-packet message as an image and comment text inside the orientation bubble, and hands
 * a tap to the discovery module. initialize builds the views once. setMessageEntityCore fills them
 * and stores the content that the click handler later reads, so a tap only carries an action after
 * a message has been bound.
 */
package com.quaviro.message.view.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.message.RedPacketMessageContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.nostra13.universalimageloader.extension.BGImageLoader;

import java.util.HashMap;
import java.util.Map;

public class RedPacketMessageViewHolder extends MessageOrientationBubbleViewHolder {

    protected ImageView imageView;
    protected TextView textView;

    protected RedPacketMessageContent messageContent;

    public RedPacketMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceive) {
        super(itemView, adapter, isReceive);
    }

    @Override
    public void initialize() {
        super.initialize();
        View view = layoutInflater.inflate(R.layout.chat_msg_content_red_packet, null);
        imageView = (ImageView) view.findViewById(R.id.image_view);
        textView = (TextView) view.findViewById(R.id.text_view);
        setContentView(view);
        // The whole content view is the tap target. A tap passes the bound content's action
        // parameter and the sender's id, name and type to the discovery API.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any Throwable, including one from a holder with no content bound yet, is printed
                // and swallowed, so a failed hand-off never leaves the click handler.
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("fromId", msgEntity.getFromId());
                    params.put("fromName", msgEntity.getFromName());
                    // Concatenating with an empty string turns the sender type into text, because
                    // the params map holds only strings.
                    params.put("fromType", "" + msgEntity.getFromType());
                    ModuleApiManager.getDiscoveryApi().invoke(context, messageContent.getActionParam(), params);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void setMessageEntityCore(DMessageModel msgEntity) {
        super.setMessageEntityCore(msgEntity);
        messageContent = (RedPacketMessageContent) msgEntity.getMessageContent();
        BGImageLoader.getInstance().displayImage(messageContent.getPacketImg(), imageView);
        textView.setText(messageContent.getComments());
    }
}
