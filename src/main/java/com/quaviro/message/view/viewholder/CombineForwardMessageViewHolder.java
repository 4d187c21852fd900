/*
 * Shows a combined-forward message as a bubble with a title and a summary, and opens the list of
 * forwarded messages when tapped. initialize inflates the layout, attaches the listeners, installs
 * it as content, scales its text sizes and applies the background. Binding stores the content that
 * onClick reads. The long-press menu gains a collect item unless the message is read-only, and
 * choosing it saves the message as a collection entry.
 */
package com.quaviro.message.view.viewholder;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.http.UamApiService;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.message.CombineForwardMessageContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.TextSizeChangeUtil;

import java.util.List;

public class CombineForwardMessageViewHolder extends MessageOrientationBubbleViewHolder implements View.OnClickListener {

    protected View rootView;
    protected TextView titleView;
    protected TextView msgsView;

    protected CombineForwardMessageContent messageContent;

    public CombineForwardMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(itemView, adapter,isReceiver);
    }

    @Override
    public void initialize() {
        super.initialize();

        View contentView = layoutInflater.inflate(R.layout.chat_msg_content_combine_forward, null);
        // rootView is kept because the background is set on it; setContentLayoutBackground does
        // nothing while it is null.
        this.rootView = contentView;
        contentView.setOnClickListener(this);
        contentView.setOnLongClickListener(new DefaultLongClickListener());

        titleView = contentView.findViewById(R.id.title_view);
        msgsView = contentView.findViewById(R.id.msgs_view);

        setContentView(contentView);

        TextSizeChangeUtil.changeTextSize(contentView);

        // Called explicitly here because rootView now exists, so the receiver or sender background
        // is actually applied.
        setContentLayoutBackground();
    }

    @Override
    public void setMessageEntityCore(DMessageModel msgEntity) {
        super.setMessageEntityCore(msgEntity);
        messageContent = (CombineForwardMessageContent) msgEntity.getMessageContent();

        titleView.setText(messageContent.getTitle());
        msgsView.setText(messageContent.getMsgTexts());
    }

    @Override
    public void onClick(View v) {
        // The intent carries the title and the forwarded collection models from the bound content.
        // sendReadedWhenReceiver is called only after the activity has started.
        Intent intent = ModuleApiManager.getMsgCenterApi().makeCombineMessageListIntent(context, messageContent.getTitle(), messageContent.getCollectionModels());
        context.startActivity(intent);
        sendReadedWhenReceiver();
    }

    @Override
    protected List<ViewHolderLongClickMenu> getContextMenuItemList() {
        List<ViewHolderLongClickMenu> items = super.getContextMenuItemList();
        // Read-only status is looked up by message id; read-only messages get no collect item.
        if(!DMessageModel.isMsgReadOnly(msgEntity.getMsgId())) {
            items.add(getLongClickMenuCollection());
        }
        return items;
    }

    @Override
    protected void setContentLayoutBackground() {
        if(rootView == null)
            return;
        // Incoming and outgoing bubbles use different selector drawables.
        if(isReceiver)
            rootView.setBackgroundResource(R.drawable.chat_msg_cell_other_selector);
        else
            rootView.setBackgroundResource(R.drawable.chat_msg_cell_self_inversion_selector);
    }

    @Override
    protected void onContextMenuItemClick(ViewHolderLongClickMenu menu) {
        // The chosen item is matched against the collect item by equality; every other item,
        // including null, is passed to the superclass.
        if(menu != null && menu.equals(getLongClickMenuCollection())){
            UnityCollectionModel collectionModel = new UnityCollectionModel();
            collectionModel.setSourceType(msgEntity.getFromType());
            collectionModel.setSourceId(msgEntity.getFromId());
            collectionModel.setSourceName(msgEntity.getFromName());
            collectionModel.setSourceDisplayName(msgEntity.getSourceDisplayName());
            // The collection entry copies the current message's source fields and raw content,
            // with content type 11, and is then submitted through the API service.
            collectionModel.setContentType(11);
            collectionModel.setContent(msgEntity.getContent());
            UamApiService.addUnityCollection(collectionModel);
        }else
            super.onContextMenuItemClick(menu);
    }
}
