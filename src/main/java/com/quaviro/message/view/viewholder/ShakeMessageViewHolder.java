/*
 * Shows a shake message as an icon and keyword text that swap to a GIF animation when an unplayed
 * message is bound and on every tap. startAnimate removes the bubble background, shows the GIF and
 * schedules stopGifRunnable. That runnable saves the played flag and calls reset to restore the
 * normal layout. setMessageEntityCore calls reset first, so a recycled holder starts from the
 * normal layout.
 */
package com.quaviro.message.view.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;

import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ShakeMessageViewHolder extends MessageOrientationBubbleViewHolder {

    protected View normalLayout;
    protected ImageView iconView;
    protected TextView textView;
    protected GifImageView gifView;

    public ShakeMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceive) {
        super(itemView, adapter, isReceive);
    }

    @Override
    public void initialize() {
        super.initialize();
        View view = layoutInflater.inflate(R.layout.chat_msg_content_shake, null);
        normalLayout = view.findViewById(R.id.normal_layout);
        iconView = (ImageView) view.findViewById(R.id.icon_view);
        textView = (TextView) view.findViewById(R.id.text_view);
        gifView = (GifImageView) view.findViewById(R.id.gif_view);
        setContentView(view);
        normalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAnimate();
            }
        });
        normalLayout.setOnLongClickListener(new DefaultLongClickListener());
    }
    @Override
    protected void initOtherAfterSetContentView() {
        super.initOtherAfterSetContentView();
        // The other side gets the grey icon and other-side text colour.
        // initSelfAfterSetContentView swaps in the white icon and the self colour.
        iconView.setImageResource(R.drawable.ic_shake_gray);
        textView.setTextColor(ATCompileUtil.ATMessageCenter.CHAT_OTHER_TEXT_COLOR);
    }

    @Override
    protected void initSelfAfterSetContentView() {
        super.initSelfAfterSetContentView();
        iconView.setImageResource(R.drawable.ic_shake_white);
        textView.setTextColor(ATCompileUtil.ATMessageCenter.CHAT_SELF_TEXT_COLOR);
    }

    @Override
    public void setMessageEntityCore(DMessageModel msgEntity) {
        super.setMessageEntityCore(msgEntity);
        reset();
        textView.setText(msgEntity.getKeyword());

        // Only stopGifRunnable writes the played flag, so this auto-start repeats on each bind
        // until one animation has completed.
        if(!msgEntity.isPlayed())
            startAnimate();
    }

    @Override
    protected void setRecReceiptView() {
        recReceiptTextView.setVisibility(View.GONE);
    }
    protected void startAnimate() {
        contentLayout.setBackgroundDrawable(null);
        normalLayout.setVisibility(View.GONE);
        gifView.setVisibility(View.VISIBLE);
        try {
            gifView.setImageDrawable(new GifDrawable(context.getResources(), R.drawable.shake_animate));
            // Dropping a pending stop before posting a new one makes repeated taps restart the
            // 2000 ms window instead of ending it early.
            gifView.removeCallbacks(stopGifRunnable);
            gifView.postDelayed(stopGifRunnable, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    protected void reset() {
        setContentLayoutBackground();
        normalLayout.setVisibility(View.VISIBLE);
        gifView.setVisibility(View.GONE);
    }
    protected Runnable stopGifRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads whichever msgEntity is bound when it runs. Saving persists the played flag so
            // later binds skip the automatic animation.
            msgEntity.setPlayed(true);
            msgEntity.save();
            reset();
        }
    };

    @Override
    protected List<ViewHolderLongClickMenu> getContextMenuItemList() {
        List<ViewHolderLongClickMenu> menuItemList = super.getContextMenuItemList();
        // Forwarding is removed from the inherited menu for this message type.
        menuItemList.remove(getLongClickMenuForward());
        return menuItemList;
    }
}
