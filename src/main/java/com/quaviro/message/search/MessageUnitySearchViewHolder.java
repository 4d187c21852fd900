/*
 * Draws one matching message in the search results, with avatar, peer name, send date and message
 * text, and colours the first occurrence of the query in that text. setModel sets the text first
 * and then calls highlightKeyword, which reads the text back out of the view, so that order
 * matters. A tap looks the message up again by its id and opens the chat with it.
 */
package com.quaviro.message.search;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.message.view.fragment.ChatFragment;
import com.quaviro.sled.activity.ChatFragmentActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.view.ChatConversationViewHolder;

public class MessageUnitySearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    protected ImageView photoView;
    protected TextView nameView;
    protected TextView dateView;
    protected TextView keywordView;

    protected Context context;
    protected String searchValue;
    protected DMessageModel model;

    public MessageUnitySearchViewHolder(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.message_unity_search_view_holder, null));
        this.context = context;
        initialize();
    }

    protected void initialize() {
        if(itemView.getLayoutParams() == null)
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        photoView = itemView.findViewById(R.id.photo_view);
        nameView = itemView.findViewById(R.id.name_view);
        dateView = itemView.findViewById(R.id.date_view);
        keywordView = itemView.findViewById(R.id.keyword_view);

        itemView.setOnClickListener(this);
    }

    public void setModel(String searchValue, DMessageModel model) {
        this.searchValue = searchValue;
        this.model = model;

        ModuleApiManager.getContactApi().setAvatar(photoView, model.getTalkWithType(), model.getTalkWithId(), model.getTalkWithName());
        nameView.setText(model.getTalkWithName());
        dateView.setText(DateUtil.getDateContent(model.getSendTime().getTime()));
        // The message text is built with the logged-in user's id as an input.
        keywordView.setText(ChatConversationViewHolder.getMessageContent(ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), model));

        highlightKeyword();
    }

    /**
     * GONE, unlike INVISIBLE, also removes the date's space from the row layout.
     */
    public void showDateView(boolean isShow) {
        dateView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    protected void highlightKeyword() {
        // A null or empty query leaves the plain text as it is.
        if(TextUtils.isEmpty(searchValue))
            return;

        String text = keywordView.getText().toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);

        // indexOf is case-sensitive and finds only the first match; for text "see you later" and
        // query "you", index is 4 and the span covers 4 to 7.
        int index = text.indexOf(searchValue);
        if(index!=-1){
            // EXCLUSIVE_INCLUSIVE means text inserted right at the end of the match would take the
            // colour too, but text inserted at its start would not.
            ssb.setSpan(new ForegroundColorSpan(0xFF4DA4FE), index, index + searchValue.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        // Set even when nothing matched, so the view always ends up holding a
        // SpannableStringBuilder with the same text.
        keywordView.setText(ssb);
    }

    @Override
    public void onClick(View v) {
        // Fetches the message again by id instead of using the bound model, and sends the fetched
        // object as the toMsg extra.
        DMessageModel msgModel = DMessageModel.getById(model.getMsgId());
        Intent intent = NormalFragmentActivity.makeIntent(context, ChatFragmentActivity.class, ChatFragment.class);
        intent.putExtra("talkWithType", model.getTalkWithType());
        intent.putExtra("talkWithId", model.getTalkWithId());
        intent.putExtra("talkWithName", model.getTalkWithName());
        intent.putExtra("toMsg", msgModel);
        context.startActivity(intent);
    }
}
