/*
 * Gives a message cell a bubble background after base initialization, using the received-message
 * selector when isReceiver is set and the own-message selector otherwise.
 */
package com.quaviro.message.view.viewholder;

import android.view.View;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.messagecenter.R;

public class MessageOrientationBubbleViewHolder extends MessageOrientationViewHolder{

    public MessageOrientationBubbleViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(itemView, adapter, isReceiver);
    }

    @Override
    public void initialize() {
        super.initialize();
        setContentLayoutBackground();
    }

    protected void setContentLayoutBackground() {
        if (this.isReceiver) {
            contentLayout.setBackgroundResource(R.drawable.chat_msg_cell_other_selector);
        } else {
            contentLayout.setBackgroundResource(R.drawable.chat_msg_cell_self_selector);
        }
    }
}
