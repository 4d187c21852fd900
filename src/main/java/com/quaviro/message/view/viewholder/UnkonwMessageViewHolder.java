/*
 * Fallback bubble for messages whose type has no dedicated holder: it always shows a fixed
 * localized notice instead of the message content. initialize inflates a control layout and keeps
 * its text view, setMessageEntityCore makes the row visible and sets the notice on each bind, and
 * the menu hook supplies no entries.
 */
package com.quaviro.message.view.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;

import java.util.List;

/**
 * 未知类型消息
 */
public class UnkonwMessageViewHolder extends MessageViewHolder
{
    public UnkonwMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter)
    {
        super(itemView, adapter);
    }

    public void initialize()
    {
        super.initialize();

        View view = LayoutInflater.from(context).inflate(R.layout.chat_msg_content_control, null);
        textView = view.findViewById(R.id.text_view);
        // The view is added to the layout directly rather than through setContentView.
        addContentViewToLayout(view);
    }

    protected TextView textView;

    public void setMessageEntityCore(DMessageModel msgEntity)
    {
        super.setMessageEntityCore(msgEntity);

        // The row is set visible on every bind, whatever visibility a recycled holder had.
        itemView.setVisibility(View.VISIBLE);

        textView.setText(R.string.no_implement_msg_content);
    }
    @Override
    protected List<ViewHolderLongClickMenu> getContextMenuItemList() {
        // Returns null rather than a list, so this holder contributes no menu entries.
        return null;
    }
}
