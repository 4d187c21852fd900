/*
 * Shows an event message as a single line of text inside the bubble. The text view is inflated and
 * installed in `initialize`, coloured by the side-specific hooks, and filled with the event
 * content's value on each bind.
 */
package com.quaviro.message.view.viewholder;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.message.EventMessageContent;

public class EventMessageViewHolder extends MessageOrientationBubbleViewHolder {

    protected DMessageModel msgEntity;
    protected TextView textView;

    public EventMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(itemView, adapter, isReceiver);
    }

    @Override
    public void initialize() {
        super.initialize();

        // Inflated with no parent so that `setContentView` can attach it. `textView` must exist
        // before either colour hook or a bind runs.
        textView = (TextView) layoutInflater.inflate(R.layout.chat_msg_content_text, null);
        setContentView(textView);
    }

    @Override
    protected void initOtherAfterSetContentView() {
        super.initOtherAfterSetContentView();
        // Black text in the hook named for other parties' messages. The hook named for own
        // messages uses white instead.
        textView.setTextColor(Color.BLACK);
    }

    @Override
    protected void initSelfAfterSetContentView() {
        super.initSelfAfterSetContentView();
        textView.setTextColor(Color.WHITE);
    }

    @Override
    public void setMessageEntityCore(DMessageModel msgEntity) {
        super.setMessageEntityCore(msgEntity);
        this.msgEntity = msgEntity;
        // 显示内容
        EventMessageContent messageContent = (EventMessageContent)msgEntity.getMessageContent();
        textView.setText(messageContent.getValue());
    }
}
