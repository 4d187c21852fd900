/*
 * Draws one conversation summary row in the search results and opens a per-conversation search
 * when tapped. setModel fills the name, count text and avatar and keeps the model and query, which
 * onClick then packs into the intent, so setModel must run before any click.
 */
package com.quaviro.message.search;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UITools;

public class MessageSearchChatConversationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    protected ImageView photoView;
    protected TextView nameView;
    protected TextView countView;

    protected Context context;
    protected String searchValue;
    protected MessageSearchChatConversationModel model;

    public MessageSearchChatConversationViewHolder(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.message_search_chat_conversation_view_holder, null));
        this.context = context;
        initialize();
    }

    protected void initialize() {
        // A view inflated with a null parent has no layout parameters, so the row is given full
        // width and content height to fill the list.
        if(itemView.getLayoutParams() == null)
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        photoView = itemView.findViewById(R.id.photo_view);
        nameView = itemView.findViewById(R.id.name_view);
        countView = itemView.findViewById(R.id.count_view);

        itemView.setOnClickListener(this);
    }

    public void  setModel(String searchValue, MessageSearchChatConversationModel model) {
        this.searchValue = searchValue;
        this.model = model;

        nameView.setText(model.getTalkWithName());
        // The count is passed as the format argument of a string resource.
        countView.setText(UITools.getString(R.string.__related_message, model.getCount()));

        ModuleApiManager.getContactApi().setAvatar(photoView, model.getTalkWithType(), model.getTalkWithId(), model.getTalkWithName());
    }

    @Override
    public void onClick(View v) {
        // Opens MessageSearchByTalkWithFragment with the conversation's type, id and name and the
        // original query under fixed extra keys.
        Intent intent = NormalFragmentActivity.makeIntent(context, MessageSearchByTalkWithFragment.class);
        intent.putExtra("talkWithType", model.getTalkWithType());
        intent.putExtra("talkWithId", model.getTalkWithId());
        intent.putExtra("talkWithName", model.getTalkWithName());
        intent.putExtra("searchValue", searchValue);
        context.startActivity(intent);
    }
}
