/*
 * Builds message cells from an inversion-bubble layout and keeps a border view sized to match the
 * content. createCellLayout picks the layout from isReceiver. initialize narrows contentLayout to
 * a SizeChangeFrameLayout and registers a size listener on it, so every content resize sets the
 * border view's width and height and then calls the onContentSizeChanged hook.
 */
package com.quaviro.message.view.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.view.SizeChangeFrameLayout;

public class MessageOrientationInversionBubbleViewHolder extends MessageOrientationViewHolder{

    protected View bubbleBorderView;
    protected SizeChangeFrameLayout contentLayout;

    public MessageOrientationInversionBubbleViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(itemView, adapter, isReceiver);
    }

    @Override
    protected View createCellLayout() {
        View rootLayout;
        if (this.isReceiver) {
            rootLayout = layoutInflater.inflate(R.layout.chat_msg_other_inversion_bubble_cell, null);
        } else {
            rootLayout = layoutInflater.inflate(R.layout.chat_msg_self_inversion_bubble_cell, null);
        }
        return rootLayout;
    }

    @Override
    public void initialize() {
        super.initialize();
        // Hides the superclass field with a narrower type; the cast requires the inflated cell to
        // use SizeChangeFrameLayout as its content layout.
        contentLayout = (SizeChangeFrameLayout)super.contentLayout;
        bubbleBorderView = rootLayout.findViewById(R.id.bubble_border_view);
        contentLayout.setListener(contentLayoutSizeChangedListener);
    }

    SizeChangeFrameLayout.OnSizeChangedListener contentLayoutSizeChangedListener = new SizeChangeFrameLayout.OnSizeChangedListener() {
        @Override
        public void onSizeChanged(final int w,  final int h,  int oldw,  int oldh) {
            // Posting with a 1 ms delay applies the new layout params after the current layout
            // pass instead of inside the size-change callback.
            rootLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bubbleBorderView.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams vlp = bubbleBorderView.getLayoutParams();
                    vlp.width = w;
                    vlp.height = h;
                    bubbleBorderView.setLayoutParams(vlp);
                    onContentSizeChanged(w, h);
                }
            }, 1);

        }
    };

    /**
     * An empty hook that subclasses override to react to the content's new width and height in
     * pixels.
     */
    protected void onContentSizeChanged(int w, int h) {

    }
}
