package com.quaviro.sled.view;

import com.quaviro.sled.model.DChatConversationModel;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Merges each batch of conversations into the shared map and, if the popup is visible or the
 * screen is off, rebuilds it newest first.
 */
final class NewMessageObserver implements Observer<List<DChatConversationModel>> {

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(List<DChatConversationModel> source) {
        for (DChatConversationModel chatConversationModel : source) {
            NewMessageWindowView.data.put(chatConversationModel.getTalkWithId(), chatConversationModel);
        }
        if (NewMessageWindowView.getInstance().isShowingOrScreenOff()) {
            NewMessageWindowView.getInstance().clearItems();
            List<DChatConversationModel> sortedList = new ArrayList<>();
            sortedList.addAll(NewMessageWindowView.data.values());
            // Newest send time first. Equal times return 1 either way, so the order among ties is
            // not defined.
            Collections.sort(sortedList, new Comparator<DChatConversationModel>() {
                @Override
                public int compare(DChatConversationModel o1, DChatConversationModel o2) {
                    if (o1.getMessageModel().getSendTime().after(o2.getMessageModel().getSendTime()))
                        return -1;
                    else
                        return 1;
                }
            });
            // Conversations with no unread messages leave the map here and get no row, so a read
            // conversation drops out on the next update.
            for (DChatConversationModel chatConversationModel : sortedList) {
                if (chatConversationModel.getUnreadCount() == 0) {
                    NewMessageWindowView.data.remove(chatConversationModel.getTalkWithId());
                } else {
                    NewMessageWindowView.getInstance().addItem(chatConversationModel);
                }
            }
            NewMessageWindowView.getInstance().showWindow();
        }
    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }
}
