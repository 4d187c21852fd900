/*
 * Shows a revoked message as a single line of control text taken from the message's keyword, with
 * the long-press menu and selection turned off.
 */
package com.quaviro.message.view.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;

public class RevokeMessageViewHolder extends MessageViewHolder {
    protected TextView textView;

    public RevokeMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter) {
        super(itemView, adapter);
    }

    @Override
    public void initialize() {
        super.initialize();
        View view = LayoutInflater.from(context).inflate(R.layout.chat_msg_content_control, null);
        textView = (TextView) view.findViewById(R.id.text_view);
        addContentViewToLayout(view);
    }

    @Override
    public void setMessageEntityCore(DMessageModel msgEntity) {
        super.setMessageEntityCore(msgEntity);
        // An empty or null keyword hides the whole row. A non-empty keyword must set VISIBLE again
        // because holders are recycled.
        if(TextUtils.isEmpty(msgEntity.getKeyword()))
            itemView.setVisibility(View.GONE);
        else {
            itemView.setVisibility(View.VISIBLE);
            textView.setText(msgEntity.getKeyword());
        }
    }

    @Override
    protected boolean canOpenMenuMode() {
        return false;
    }

    @Override
    protected boolean canOpenSelectMode() {
        return false;
    }
}
