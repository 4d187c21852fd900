/*
 * Renders a multi-item complex message as a card. The first item fills a header, a title over a
 * background image. Each later item becomes a row in the footer, with thin separator lines between
 * rows. The header and every row get their own listener that runs that item's action through
 * ChatActionInvoker and sends the read receipt; long-press uses the holder's default listener.
 * switchFillStyle and switchOrientationStyle replace the base margins and padding for this card
 * style, and each bind rebuilds the footer from scratch.
 */
package com.quaviro.message.view.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.ComplexMessageContentItemModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.message.ComplexMessageContent;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.utils.ChatActionInvoker;
import com.nostra13.universalimageloader.extension.BGImageLoader;

import java.util.List;

public class ComplexFormatMessageViewHolder extends MessageSwitchOrientationBubbleViewHolder {

    protected FrameLayout headLayout;
    protected TextView headTitle;
    protected ImageView headBg;
    protected ViewGroup footLayout;

    protected ComplexMessageContent messageContent;

    public ComplexFormatMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(itemView, adapter, isReceiver);
    }

    @Override
    public void initialize() {
        super.initialize();

        View contentView = layoutInflater.inflate(R.layout.chat_msg_content_format, null);

        this.headLayout = (FrameLayout) contentView.findViewById(R.id.head_layout);
        this.headTitle = (TextView) contentView.findViewById(R.id.head_title);
        this.headBg = (ImageView) contentView.findViewById(R.id.head_bg);
        this.footLayout = (ViewGroup) contentView.findViewById(R.id.foot_layout);

        this.setContentView(contentView);
    }

    @Override
    protected void switchFillStyle() {
        super.switchFillStyle();
        // Sets 16dp horizontal and 8dp vertical margins around the root. The cast requires
        // rootLayout's layout params to be MarginLayoutParams.
        int padLR = UnitConverter.dip2px(16);
        int padTB = UnitConverter.dip2px(8);
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)this.rootLayout.getLayoutParams();
        mlp.setMargins(padLR, padTB, padLR, padTB);
        this.rootLayout.setLayoutParams(mlp);
    }

    @Override
    protected void switchOrientationStyle() {
        super.switchOrientationStyle();
        // Clears the padding the base style applied, so the card content fills the bubble.
        this.contentView.setPadding(0, 0, 0, 0);
    }

    @Override
    public void setMessageEntityCore(DMessageModel msgEntity) {
        super.setMessageEntityCore(msgEntity);

        // Holders are reused, so rows from the previous message must be removed here or they would
        // pile up below the new ones.
        this.footLayout.removeAllViews();

        messageContent = (ComplexMessageContent) msgEntity.getMessageContent();

        List<ComplexMessageContentItemModel> contentItemModelList = ComplexMessageContentItemModel.getListFromMsg(msgEntity);
        int len = contentItemModelList.size();
        for (int i = 0; i < len; i++) {
            ComplexMessageContentItemModel itemModel = contentItemModelList.get(i);
            // Index 0 always goes to the header; every other index becomes a footer row.
            if (i == 0) {
                this.headTitle.setText(itemModel.getContent());
                // The placeholder is set before the asynchronous load so a reused header does not
                // briefly show the previous message's background.
                this.headBg.setImageResource(R.drawable.head_image_null);
                if(!TextUtils.isEmpty(itemModel.getImg()))
                    BGImageLoader.getInstance().displayImage(ATCompileUtil.tryCompatUrlForSZGA(itemModel.getImg()), headBg);

                this.headLayout.setOnClickListener(new OnComplexMessageContentItemClickListener(itemModel));
                this.headLayout.setOnLongClickListener(this.defaultLongClickListener);
            } else {
                // Separators go only between footer rows: item 1 gets none, and items 2 and later
                // get one above them. Example: 4 items give a header, 3 rows and 2 separators.
                if(i > 1)
                {
                    View spline = new View(context);
                    spline.setBackgroundColor(0xFFD7D7D7);
                    // The line is 1 pixel high, not 1dp, and inset 8dp on each side. LinearLayout
                    // params assume footLayout is a LinearLayout.
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    llp.leftMargin = llp.rightMargin = UnitConverter.dip2px(context, 8);
                    this.footLayout.addView(spline, llp);
                }
                View itemLayout = LayoutInflater.from(context).inflate(R.layout.chat_msg_content_format_foot_item, null);
                TextView itemTitle = (TextView) itemLayout.findViewById(R.id.item_title);
                ImageView itemImg = (ImageView) itemLayout.findViewById(R.id.item_img);
                itemTitle.setText(itemModel.getContent());
                // Both branches show the placeholder. Only the else branch also starts loading the
                // item's image over it.
                if(TextUtils.isEmpty(itemModel.getImg()))
                {
                    itemImg.setVisibility(View.VISIBLE);
                    itemImg.setImageResource(R.drawable.head_image_null);
                }
                else {
                    itemImg.setImageResource(R.drawable.head_image_null);
                    BGImageLoader.getInstance().displayImage(ATCompileUtil.tryCompatUrlForSZGA(itemModel.getImg()), itemImg);
                }
                this.footLayout.addView(itemLayout);
                // A new listener per row captures that row's item, so taps act on the item shown
                // rather than on a shared field.
                itemLayout.setOnClickListener(new OnComplexMessageContentItemClickListener(itemModel));
                itemLayout.setOnLongClickListener(this.defaultLongClickListener);
            }
        }
    }

    /**
     * Holds its item from bind time but reads the holder's msgEntity when clicked, so both must
     * belong to the same bind.
     */
    protected class OnComplexMessageContentItemClickListener implements View.OnClickListener {
        protected ComplexMessageContentItemModel itemModel;

        public OnComplexMessageContentItemClickListener(ComplexMessageContentItemModel itemModel) {
            this.itemModel = itemModel;
        }

        @Override
        public void onClick(View v) {
            ChatActionInvoker.invoke(context, msgEntity.toAAModel(), itemModel.convertToMessageContentItemModel());
            sendReadedWhenReceiver();
        }
    }
}
