/*
 * Shows a received burn-after-reading message as a placeholder whose content opens only on tap. A
 * tap records the message id as read locally, sends a read receipt and opens
 * DeleteAfterReadMessageFragment in a separate activity. When that activity returns, the message
 * is deleted one second later. Forward is removed from the menu, and both menu mode and select
 * mode are disabled.
 */
package com.quaviro.message.view.viewholder;

import android.content.Intent;
import android.view.View;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.message.view.fragment.DeleteAfterReadMessageFragment;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DeleteAfterReadMessageModel;
import com.quaviro.sled.msgctr.MessageHelper;

import java.util.List;

public class OtherDeleteAfterReadMessageViewHolder extends MessageOrientationViewHolder {

    public OtherDeleteAfterReadMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(itemView, adapter, isReceiver);
    }

    @Override
    public void initialize() {
        super.initialize();
        View view = layoutInflater.inflate(R.layout.chat_msg_other_delete_after_read,null);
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

    /**
     * The read record is saved and the receipt sent before the content screen opens. The context
     * must be a BaseActivity, because the result callback is registered through it.
     */
    protected void read() {
        DeleteAfterReadMessageModel deleteAfterReadMessageModel = new DeleteAfterReadMessageModel();
        deleteAfterReadMessageModel.setMsgId(msgEntity.getMsgId());
        deleteAfterReadMessageModel.save();
        MessageHelper.sendRecReceiptReadedInstruct(msgEntity);
        final BaseActivity baseActivity = (BaseActivity) context;
        Intent intent = NormalFragmentActivity.makeIntent(context, DeleteAfterReadMessageFragment.class);
        intent.putExtra("msg", msgEntity);
        // The callback ignores requestCode, resultCode and data, so any return from the screen
        // leads to deletion after 1000 ms.
        baseActivity.startActivityForResult(intent, baseActivity.new ActivityResultAction() {
            @Override
            public void run(Integer requestCode, Integer resultCode, Intent data) {
                BaseApplication.uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        deleteMessage();
                    }
                }, 1000);
            }
        });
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
