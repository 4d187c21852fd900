package com.quaviro.sled.fragment;

import com.quaviro.sled.model.DChatConversationModel;

/**
 * The conversations of one category (extras categoryId and title), as the message centre shows
 * them.
 */
public class ChatConversationListByCategoryFragment extends MessageCenterFragment {

    @Override
    protected boolean isShown(DChatConversationModel model) {
        String categoryId = getActivity().getIntent().getStringExtra("categoryId");
        return categoryId != null && categoryId.equals(model.getCategoryId());
    }
}
