/*
 * Chat bubble for a single HTML complex item, hosted in a ComplexHtmlDrawCacheView keyed by the
 * message id. A tap runs the item's action through ChatActionInvoker and then sends the read
 * receipt. When the page finishes loading, the list scrolls to the bottom if this holder sits at
 * position 0. Margins and padding replace the base styles in the same way as the format card.
 */
package com.quaviro.message.view.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.model.ComplexMessageContentItemModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.utils.ChatActionInvoker;

public class ComplexHtmlMessageViewHolder extends MessageSwitchOrientationBubbleViewHolder
        implements View.OnClickListener {

    protected ComplexHtmlDrawCacheView htmlDrawCacheView;

    protected ComplexMessageContentItemModel contentItemModel;

    public ComplexHtmlMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(itemView, adapter, isReceiver);
    }

    @Override
    public void initialize() {
        super.initialize();
        this.htmlDrawCacheView = new ComplexHtmlDrawCacheView(context);
        this.htmlDrawCacheView.setOnClickListener(this);
        this.htmlDrawCacheView.setOnLongClickListener(this.defaultLongClickListener);
        // The 500 ms delay lets the new page height reach the list's layout before scrolling. The
        // scroll happens only when the holder is at position 0 and an adapter is attached.
        this.htmlDrawCacheView.setOnPageFinished(new Method.Action() {
            @Override
            public void invoke() {
                //html加载完毕后引起adapter的布局变化，滚动到底部
                BaseApplication.uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(positionOnRecyclerView == 0 && adapter != null)
                            adapter.scrollToBottom();
                    }
                }, 500);
            }
        });

        this.setContentView(this.htmlDrawCacheView);
    }

    @Override
    public void setMessageEntityCore(DMessageModel msgEntity) {
        super.setMessageEntityCore(msgEntity);
        this.contentItemModel = ComplexMessageContentItemModel.getFromMsg(msgEntity);
        // The message id is the cache id, so each snapshot belongs to one message, and rebinding
        // to another id discards a pending capture.
        this.htmlDrawCacheView.onBindViewHolder(msgEntity.getMsgId(), this.contentItemModel);
    }

    @Override
    public void onClick(View v) {
        ChatActionInvoker.invoke(context, msgEntity.toAAModel(), contentItemModel.convertToMessageContentItemModel());
        sendReadedWhenReceiver();
    }

    @Override
    protected void switchFillStyle() {
        super.switchFillStyle();
        // Sets 16dp horizontal and 8dp vertical margins around the root. The cast requires
        // MarginLayoutParams.
        int padLR = UnitConverter.dip2px(16);
        int padTB = UnitConverter.dip2px(8);
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)this.rootLayout.getLayoutParams();
        mlp.setMargins(padLR, padTB, padLR, padTB);
        this.rootLayout.setLayoutParams(mlp);
    }

    @Override
    protected void switchOrientationStyle() {
        super.switchOrientationStyle();
        // Clears the base padding so the HTML view fills the bubble.
        this.contentView.setPadding(0, 0, 0, 0);
    }
}
