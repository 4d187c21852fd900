/*
 * Shows a received message that requests a read receipt as a placeholder that reveals its text on
 * tap. A tap marks the message played and saves it, and it refreshes the list half a second later.
 * On a computation thread it refreshes the conversation's last message and sends the read receipt,
 * then hands the full text to the adapter for display. Forward is removed from the menu, and both
 * menu mode and select mode are disabled.
 */
package com.quaviro.message.view.viewholder;

import android.view.View;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.message.TextMessageContent;
import com.quaviro.sled.msgctr.MessageHelper;
import com.quaviro.sled.tcp.link.ChatConversationManager;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class OtherRecReceiptMessageViewHolder extends MessageOrientationViewHolder {

    public OtherRecReceiptMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(itemView, adapter, isReceiver);
    }

    @Override
    public void initialize() {
        super.initialize();
        View view = layoutInflater.inflate(R.layout.chat_msg_other_rec_receipt,null);
        setContentView(view);
        view.setOnLongClickListener(new DefaultLongClickListener());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                read();
            }
        });
    }

    @Override
    protected List<ViewHolderLongClickMenu> getContextMenuItemList() {
        List<ViewHolderLongClickMenu> menuItemList = super.getContextMenuItemList();
        menuItemList.remove(getLongClickMenuForward());
        return menuItemList;
    }

    @Override
    public void setMessageEntityCore(DMessageModel msgEntity) {
        super.setMessageEntityCore(msgEntity);
    }

    protected void read() {
        // The played flag is saved first, and the adapter refresh is deferred 500 ms on the
        // content view's queue.
        msgEntity.setPlayed(true);
        msgEntity.save();
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshAdapter();
            }
        },500);

        // observeOn moves the conversation refresh and the receipt send onto the computation
        // scheduler. They run after read() returns, with no fixed order relative to the full-text
        // display below.
        Observable.just(true).observeOn(Schedulers.computation()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                ChatConversationManager.getInstance().refreshLastMessage(msgEntity.getTalkWithId());
                MessageHelper.sendRecReceiptReadedInstruct(msgEntity);
            }
        });
        CharSequence fullTxt;
        // Text content supplies its CharSequence, which may carry spans; any other content falls
        // back to the raw content string.
        if(msgEntity.getMessageContent() instanceof TextMessageContent){
            TextMessageContent messageContent = (TextMessageContent) msgEntity.getMessageContent();
            CharSequence text = messageContent.getText();
            fullTxt = text;
        }else{
            fullTxt = msgEntity.getContent();
        }
        adapter.showFullTxt(contentView, fullTxt);
    }

    @Override
    protected boolean canOpenMenuMode() {
        return false;
    }

    @Override
    protected boolean canOpenSelectMode() {
        return false;
    }
}
