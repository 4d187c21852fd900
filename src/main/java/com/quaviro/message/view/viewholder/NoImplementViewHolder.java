/*
 * Fallback holder for messages that have no dedicated view. It reuses the text bubble but always
 * shows a fixed not-implemented string, it cannot enter select mode, and its long-press menu
 * offers only delete.
 */
package com.quaviro.message.view.viewholder;

import android.view.View;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;

import java.util.ArrayList;
import java.util.List;

public class NoImplementViewHolder extends TextMessageViewHolder {

    public NoImplementViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(itemView, adapter, isReceiver);
    }

    @Override
    public void setMessageEntityCore(DMessageModel msgEntity) {
        super.setMessageEntityCore(msgEntity);
        textView.setText(R.string.no_implement_msg_content);
    }

    @Override
    protected boolean canOpenSelectMode() {
        return false;
    }

    @Override
    protected List<ViewHolderLongClickMenu> getContextMenuItemList() {
        // A fresh list replaces the parent's items instead of filtering them, so no inherited menu
        // entry can appear.
        List<ViewHolderLongClickMenu> itemList = new ArrayList<>();
        itemList.add(getMenuDeleteText());
        return itemList;
    }
}
