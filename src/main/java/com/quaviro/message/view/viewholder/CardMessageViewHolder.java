/*
 * Shows a contact card message as a bubble with an avatar, a name and a type caption, and opens
 * the matching contact screen when tapped. initialize inflates the card layout, attaches the click
 * and default long-click listeners, and installs it through setContentView.
 * initSelfAfterSetContentView then replaces the content layout background with a fixed selector.
 * Binding stores the card content that onClick reads, so a bind must come before any click. The
 * long-press menu drops forward and adds reply.
 */
package com.quaviro.message.view.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.message.CardMessageContent;
import com.quaviro.sled.module.ModuleApiManager;

import java.util.List;

public class CardMessageViewHolder extends MessageOrientationBubbleViewHolder implements View.OnClickListener {

    protected ImageView photoView;
    protected TextView nameView;
    protected TextView typeView;

    protected CardMessageContent messageContent;

    public CardMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(itemView, adapter, isReceiver);
    }

    @Override
    public void initialize() {
        super.initialize();

        View contentView = layoutInflater.inflate(R.layout.chat_msg_content_card, null);

        photoView = contentView.findViewById(R.id.photo_view);
        nameView = contentView.findViewById(R.id.name_view);
        typeView = contentView.findViewById(R.id.type_view);

        setContentView(contentView);

        contentView.setOnClickListener(this);
        contentView.setOnLongClickListener(this.defaultLongClickListener);
    }

    @Override
    protected void initSelfAfterSetContentView() {
        super.initSelfAfterSetContentView();

        // This runs after the superclass's own setup, so this background overrides whatever the
        // superclass set.
        contentLayout.setBackgroundResource(R.drawable.chat_msg_cell_self_inversion_white_content_selector);
    }
    @Override
    public void setMessageEntityCore(DMessageModel msgEntity) {
        super.setMessageEntityCore(msgEntity);
        // The cast throws ClassCastException if the message does not carry card content.
        messageContent = (CardMessageContent) msgEntity.getMessageContent();
        // The avatar is looked up from the card type, id and name together, so the same id can
        // show different avatars under different types.
        ModuleApiManager.getContactApi().setAvatar(photoView, messageContent.getCardType(),
                messageContent.getCardId(), messageContent.getCardName());

        nameView.setText(messageContent.getCardName());
        typeView.setText(messageContent.getTypeBrief());
    }

    @Override
    public void onClick(View v) {
        // Failures while opening the contact screen are printed and otherwise ignored, so a tap
        // just does nothing.
        try {
            // Type 1 opens a user card, 5 an account card, 2 a group card and 4 an organization
            // card.
            switch (messageContent.getCardType()){
                case 1:
                    ModuleApiManager.getContactApi().startContactUserCardActivity(context, messageContent.getCardId());
                    break;
                case 5:
                    ModuleApiManager.getContactApi().startContactAccountCardActivity(context, messageContent.getCardId());
                    break;
                case 2:
                    ModuleApiManager.getContactApi().startContactGroupCardActivity(context, messageContent.getCardId());
                    break;
                case 4:
                    ModuleApiManager.getContactApi().startContactOrganizationCardActivity(context, messageContent.getCardId());
                    break;
                // Any other type falls back to the user card screen, the same as type 1.
                default:
                    ModuleApiManager.getContactApi().startContactUserCardActivity(context, messageContent.getCardId());
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only selection mode is turned off; menu mode keeps the superclass behaviour, so the
     * long-press menu below still appears.
     */
    @Override
    protected boolean canOpenSelectMode() {
        return false;
    }
    @Override
    protected List<ViewHolderLongClickMenu> getContextMenuItemList() {
        // The superclass list is changed in place. Removal relies on the forward item's equality
        // and does nothing if it is absent, and reply is appended at the end.
        List<ViewHolderLongClickMenu> result = super.getContextMenuItemList();

        result.remove(getLongClickMenuForward());
        result.add(getLongClickMenuReply());
        return result;
    }

}
