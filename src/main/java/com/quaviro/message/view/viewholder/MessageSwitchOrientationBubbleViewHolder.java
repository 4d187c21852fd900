/*
 * Adds a per-message layout choice on top of the bubble cell. After the base binding runs,
 * getSenderStyle picks Fill for received messages in account conversations and Orientation for all
 * others. Fill removes the bubble background, padding, avatar and name, hides that side's status
 * or receipt views, and stretches the content to full width. Orientation leaves the base layout as
 * bound.
 */
package com.quaviro.message.view.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DMessageModel;

public class MessageSwitchOrientationBubbleViewHolder
        extends MessageOrientationBubbleViewHolder {

    enum SenderStyle {
        Fill,
        Orientation;
    }

    public MessageSwitchOrientationBubbleViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(itemView, adapter, isReceiver);
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    /**
     * This runs after the base binding, so its GONE settings override the visibility just set
     * there. The margin and width change only when the right margin is nonzero, which skips a
     * layout update once they are already applied.
     */
    protected void switchFillStyle() {
        contentLayout.setBackgroundDrawable(null);
        contentLayout.setPadding(0, 0, 0, 0);
        photoView.setVisibility(View.GONE);
        nameView.setVisibility(View.GONE);
        if (isReceiver)
            recReceiptTipView.setVisibility(View.GONE);
        else {
            recReceiptTextView.setVisibility(View.GONE);
            sendStatusSending.setVisibility(View.GONE);
            sendStatusFailed.setVisibility(View.GONE);
        }

        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
        if (mlp.rightMargin != 0) {
            mlp.rightMargin = 0;
            mlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            contentLayout.setLayoutParams(mlp);
        }
    }

    protected void switchOrientationStyle() {

    }

    @Override
    public void setMessageEntityCore(DMessageModel entity) {
        super.setMessageEntityCore(entity);

        if (getSenderStyle() == SenderStyle.Fill)
            switchFillStyle();
        else
            switchOrientationStyle();
    }

    /**
     * Example: a received message in an account conversation gives Fill; the same message sent by
     * this side, or any private or group message, gives Orientation.
     */
    protected SenderStyle getSenderStyle() {
        SenderStyle style = SenderStyle.Orientation;
        if (msgEntity.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_ACCOUNT && isReceiver)
            style = SenderStyle.Fill;
        return style;
    }

}
