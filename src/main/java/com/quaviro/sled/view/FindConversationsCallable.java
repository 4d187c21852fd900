package com.quaviro.sled.view;

import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.tcp.link.ChatConversationManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Looks up each id in the conversation manager and emits one list; ids with no known conversation
 * are skipped, so the list can be shorter than the input or empty.
 */
final class FindConversationsCallable implements Callable<ObservableSource<List<DChatConversationModel>>> {

    final List notifyTalkWithIdList;

    FindConversationsCallable(List notifyTalkWithIdList) {
        this.notifyTalkWithIdList = notifyTalkWithIdList;
    }

    @Override
    public Observable<List<DChatConversationModel>> call() {
        List<DChatConversationModel> result = new ArrayList<>();
        for (Object talkWithId : notifyTalkWithIdList) {
            // Each element must be a String; anything else throws ClassCastException inside
            // call().
            DChatConversationModel chatConversationModel = ChatConversationManager.getInstance().find((String) talkWithId);
            if (chatConversationModel != null) {
                result.add(chatConversationModel);
            }
        }
        return Observable.just(result);
    }
}
