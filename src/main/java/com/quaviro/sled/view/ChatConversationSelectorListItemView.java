package com.quaviro.sled.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.contact.selector.CheckChatConversationModel;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.nostra13.universalimageloader.extension.BGImageLoader;

/**
 * Selector row for a chat conversation: avatar, name and a check mark that reflects the model's
 * checked state.
 */
public class ChatConversationSelectorListItemView  extends  FrameLayout {

    public ChatConversationSelectorListItemView(Context context) {
        super(context);
        initialize();
    }

    public ChatConversationSelectorListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    protected ImageView photoView;
    protected TextView nameView;
    protected TextView secondView;
    /**
     * Public so owning adapters can toggle the check directly.
     */
    public CheckedTextView checkedView;

    protected void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.contact_chat_conversation_selector_list_item, this);

        photoView = (ImageView) findViewById(R.id.photo_view);
        nameView = (TextView) findViewById(R.id.name_view);
        secondView = (TextView) findViewById(R.id.org_view);
        checkedView = (CheckedTextView) findViewById(R.id.checked_view);
    }

    protected CheckChatConversationModel model;
    public void setModel(CheckChatConversationModel model) {
        this.model = model;

        DChatConversationModel chatConversationModel = model.getChatConversationModel();
        DMessageModel msgModel = chatConversationModel.getMessageModel();
        // The second line is hidden on every bind; callers that need it show it again after
        // setModel through setSecondViewTextAndEnable.
        secondView.setVisibility(View.GONE);
        nameView.setText(msgModel.getTalkWithName());

        checkedView.setChecked(model.isChecked());
        ModuleApiManager.getContactApi().setAvatar(photoView, msgModel.getTalkWithType(), msgModel.getTalkWithId(), msgModel.getTalkWithName());

        // A conversation with oneself is shown as the file transfer entry
        String loginUserId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
        // Called on loginUserId, so a null login user id throws here, while a null talk-with id
        // just means the row isn't the self row.
        if(loginUserId.equals(msgModel.getTalkWithId())) {
            setViewsWhenSelf(chatConversationModel);
        }
    }

    public void setSecondViewTextAndEnable(String text){
        if(secondView != null){
            secondView.setVisibility(View.VISIBLE);
            secondView.setText(text);
        }
    }

    public void setSecondViewGone(){
        if(secondView != null)
            secondView.setVisibility(GONE);
    }


    public CheckChatConversationModel getModel(){
        return this.model;
    }

    /**
     * Builds an account row, not a conversation row; convertView must be null or an
     * AccountSelectorListItemView, or the cast fails.
     */
    public static View getView(Activity activity, View convertView, DAccountModel model){
        if(convertView == null)
            convertView = new AccountSelectorListItemView(activity);

        AccountSelectorListItemView itemView = (AccountSelectorListItemView)convertView;
        itemView.setModel(model);

        return convertView;
    }

    protected void setViewsWhenSelf(DChatConversationModel chatConversationModel){
        nameView.setText(R.string.file_transfer);
        // Cancels any avatar load still pending for this view, so it can't overwrite the fixed
        // file transfer icon.
        BGImageLoader.getInstance().cancelDisplayTask(photoView);
        photoView.setImageResource(R.drawable.ic_file_transfer);
    }
}
