/*
 * Renders a mixed message by handing its content to an IMixMessageContentView, which the factory
 * creates in initialize and which receives the MixMessageContent on each bind. The holder is that
 * view's listener. For each picture it sets click-to-open and long-click handlers, and it returns
 * a load listener that records the list position before a picture loads and re-anchors the list
 * afterwards. Long-press menus add reply and, for messages that are not read-only, collection,
 * which posts a UnityCollectionModel to the API service.
 */
package com.quaviro.message.view.viewholder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.message.view.messagecontent.MessageContentViewFactoryImpl;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.http.UamApiService;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.message.MixMessageContent;
import com.quaviro.sled.module.message.IMixMessageContentView;
import com.quaviro.sled.msgctr.MessageHelper;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.ViewUtil;

import java.util.Iterator;
import java.util.List;

/**
 * 混合消息内容
 */
public class MixMessageViewHolder extends MessageOrientationBubbleViewHolder implements IMixMessageContentView.IListener {

    /**
     * Created once in initialize and reused across bindings; each setMessageEntityCore call swaps
     * only its content.
     */
    protected IMixMessageContentView mixContentLayout;
    /**
     * Set on every bind. tryAutoDownload dereferences it, so it may run only after a message has
     * been bound.
     */
    protected MixMessageContent messageContent;

    public MixMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(itemView, adapter, isReceiver);
    }

    @Override
    public void initialize() {
        super.initialize();
        ViewGroup layout = (ViewGroup) layoutInflater.inflate(R.layout.chat_msg_content_mix, null);
        // The factory is asked for view type 96 and the result is cast, so the factory must return
        // an IMixMessageContentView for that type or the cast throws.
        mixContentLayout = (IMixMessageContentView) MessageContentViewFactoryImpl.getInstance().createMessageContentView(context, 96);
        mixContentLayout.setMinImageSize(BaseApplication.Instance.getResources().getDimensionPixelSize(R.dimen.chat_msg_cell_image_min_size));
        // Received and sent bubbles use different text colours, chosen by the isReceiver flag
        // given to the constructor.
        mixContentLayout.setTextColor(isReceiver ? ATCompileUtil.ATMessageCenter.CHAT_OTHER_TEXT_COLOR : ATCompileUtil.ATMessageCenter.CHAT_SELF_TEXT_COLOR);
        // The view is configured and given this holder as listener before it is added to the
        // layout and installed through setContentView.
        mixContentLayout.setListener(this);
        layout.addView(mixContentLayout.getView());
        setContentView(layout);
        mixContentLayout.getView().setOnLongClickListener(defaultLongClickListener);
    }

    @Override
    public void setContentView(View contentView) {
        super.setContentView(contentView);
    }

    @Override
    protected void setMessageEntityOnOther() {
        super.setMessageEntityOnOther();
        // Received messages get a 40dp right margin on the bubble container. The cast assumes
        // contentLayout sits inside a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        layoutParams.rightMargin = UnitConverter.dip2px(40);
        contentLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void setMessageEntityCore(DMessageModel msgEntity) {
        super.setMessageEntityCore(msgEntity);
        // The cast assumes the adapter binds only messages whose content is MixMessageContent to
        // this holder.
        messageContent = (MixMessageContent) msgEntity.getMessageContent();
        mixContentLayout.setMessageContent(messageContent);
    }

    @Override
    protected List<ViewHolderLongClickMenu> getContextMenuItemList() {
        List<ViewHolderLongClickMenu> item = super.getContextMenuItemList();
        // Reply is always offered; collection is offered only when the message id is not marked
        // read-only.
        item.add(getLongClickMenuReply());
        if(!DMessageModel.isMsgReadOnly(msgEntity.getMsgId())){
            item.add(getLongClickMenuCollection());
        }
        return item;
    }

    @Override
    protected void onContextMenuItemClick(ViewHolderLongClickMenu item) {
        if (item != null && item.equals(getLongClickMenuCollection())) {
            UnityCollectionModel unityCollectionModel = new UnityCollectionModel();
            // From-types 1 and 2 are both stored as source type 1, and any other from-type is
            // copied unchanged, so 3 stays 3.
            if (msgEntity.getFromType() == 2 || msgEntity.getFromType() == 1) {
                unityCollectionModel.setSourceType(1);
            } else {
                unityCollectionModel.setSourceType(msgEntity.getFromType());
            }
            unityCollectionModel.setSourceId(msgEntity.getFromId());
            unityCollectionModel.setSourceName(msgEntity.getFromName());
            unityCollectionModel.setSourceDisplayName(msgEntity.getSourceDisplayName());
            // The whole raw message content is sent with content type 9. Every other menu item
            // falls through to the parent handler.
            unityCollectionModel.setContentType(9);
            unityCollectionModel.setContent(msgEntity.getContent());
            UamApiService.addUnityCollection(unityCollectionModel);
        } else {
            super.onContextMenuItemClick(item);
        }
    }

    @Override
    public IMixMessageContentView.IPicLoadListener createPicLoadListener(final String source, View contentView) {
        // Each picture view opens the media for its own source string on click and passes the raw
        // message entity. The context must be an Activity for the cast.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageHelper.openMedia((Activity) context, rawMsgEntity, source);
            }
        });
        contentView.setOnLongClickListener(defaultLongClickListener);
        // The returned listener keeps per-picture state in its fields, so onPicLoadBefore must be
        // called before onPicLoadingComplete for the same load.
        return new IMixMessageContentView.IPicLoadListener() {

            int itemHeightBefore;
            boolean isRecycleViewTopmostInMaxHeight;
            int[] firstVisiblePositionAndOffsetBefore;

            @Override
            public void onPicLoadBefore() {
                // The snapshots are reset first. Without an adapter they stay null and false,
                // which later disables every scroll correction.
                firstVisiblePositionAndOffsetBefore = null;
                isRecycleViewTopmostInMaxHeight = false;
                if(adapter != null) {
                    firstVisiblePositionAndOffsetBefore = adapter.getFirstVisiblePositionAndOffset();
                    isRecycleViewTopmostInMaxHeight = adapter.isRecycleViewTopmostInMaxHeight();
                }
                // The item's height before the picture arrives is the baseline for the offset
                // correction.
                itemHeightBefore = rootLayout.getHeight();
            }

            @Override
            public void onPicLoadingComplete() {
                int[] firstVisiblePositionAndOffsetAfter = null;
                boolean scrollIdle = true;
                if (adapter != null) {
                    firstVisiblePositionAndOffsetAfter = adapter.getFirstVisiblePositionAndOffset();
                    // A scroll state of 0 counts as idle. With no adapter the flag stays true, but
                    // the null after-snapshot still blocks the correction.
                    scrollIdle = adapter.getScrollState() == 0;
                }
                ChatRecycleView recyclerView = ViewUtil.findParent(MixMessageViewHolder.this.contentView, ChatRecycleView.class);
                if (recyclerView != null) {
                    // Layout is requested on the enclosing chat list so that the new picture size
                    // is measured.
                    recyclerView.requestLayout();
                }
                // If the list was at its top before loading, it is scrolled back to the top after
                // a 1 ms post instead of keeping the old offset.
                if (isRecycleViewTopmostInMaxHeight) {
                    BaseApplication.uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.scrollToTop();
                        }
                    }, 1);
                } else if (scrollIdle && firstVisiblePositionAndOffsetBefore != null && firstVisiblePositionAndOffsetAfter != null) {
                    // The correction applies only when the first visible item is not at position 0
                    // and neither its position nor its offset changed during loading.
                    if (firstVisiblePositionAndOffsetAfter[0] != 0) {
                        if (firstVisiblePositionAndOffsetBefore[0] == firstVisiblePositionAndOffsetAfter[0]) {
                            if (firstVisiblePositionAndOffsetBefore[1] == firstVisiblePositionAndOffsetAfter[1]) {
                                final int[] positionAndOffsetAfter = firstVisiblePositionAndOffsetAfter;
                                BaseApplication.uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The height is read inside the posted runnable, after the
                                        // requested layout. For example, an offset of -50 with an
                                        // item height of 200 before and 500 after gives -50 + 200
                                        // - 500 = -350, moving the anchor up by the 300 pixels the
                                        // item grew.
                                        adapter.scrollToPositionWithOffset(positionAndOffsetAfter[0], positionAndOffsetAfter[1] + itemHeightBefore - rootLayout.getHeight());
                                    }
                                }, 1);
                            }
                        }
                    }
                }
            }
        };
    }

    @Override
    public void onViewAttachedToWindow() {
        super.onViewAttachedToWindow();
        // Every TextView under the item is disabled and then enabled again in two separate passes,
        // so all of them end up enabled after attach.
        List<TextView> textViews = ViewUtil.findViewsByType(rootLayout, TextView.class);
        for (TextView view : textViews) {
            view.setEnabled(false);
        }
        List<TextView> textViews2 = ViewUtil.findViewsByType(rootLayout, TextView.class);
        for (TextView view : textViews2) {
            view.setEnabled(true);
        }
    }

    @Override
    public void tryAutoDownload() {
        super.tryAutoDownload();
        // Runs after the parent's own download attempt and relies on messageContent having already
        // been set by a bind.
        messageContent.tryAutoDownload();
    }
}
