/*
 * Renders a shared-content chat bubble with an icon, a title and a brief text, in one of two
 * layouts chosen on each bind from the message content. setMessageEntityCore picks the format,
 * then handleOldMsg or handleNewMsg fills the views and installs the bubble click handler. The old
 * format opens its URL in a web view and sets collectionAction, which getContextMenuItemList and
 * onContextMenuItemClick use to offer and run a save-to-collection entry. The new format clears
 * collectionAction and passes its action parameters to the discovery module on click. Both click
 * paths call sendReadedWhenReceiver after acting, the new one only when the invoke call does not
 * throw.
 */
package com.quaviro.message.view.viewholder;

import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.activity.LinkWebviewActivity;
import com.quaviro.sled.http.UamApiService;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.collection.HrefCollectionContent;
import com.quaviro.sled.model.message.ShareMessageContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.AtSpan;
import com.quaviro.sled.util.ExpressionsFactory;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareMessageViewHolder extends MessageOrientationBubbleViewHolder
{
    public ShareMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver)
    {
        super(itemView, adapter, isReceiver);
    }

    @Override
    public void initialize()
    {
        super.initialize();
        // The share layout is inflated once per holder, and its three child views are kept in
        // fields so every later bind only updates their contents.
        View view = layoutInflater.inflate(R.layout.chat_msg_content_share, null);
        briefView = view.findViewById(R.id.brief_view);
        titleView = view.findViewById(R.id.tv_title_shared);
        iconView = view.findViewById(R.id.iv_icon_shared);
        setContentView(view);
        // Long press on the inflated content goes to the shared default handler, which leads to
        // the menu built by getContextMenuItemList.
        view.setOnLongClickListener(defaultLongClickListener);
    }

    @Override
    protected void initSelfAfterSetContentView()
    {
        super.initSelfAfterSetContentView();
        // Only messages sent by the local user get this selector as the bubble background.
        contentLayout.setBackgroundResource(R.drawable.chat_msg_cell_self_inversion_selector);
    }

    @Override
    public void setMessageEntityCore(DMessageModel msgEntity)
    {
        super.setMessageEntityCore(msgEntity);
        // The cast requires every message bound to this holder to carry a ShareMessageContent; any
        // other content type throws ClassCastException here.
        shareMessageContent = (ShareMessageContent) msgEntity.getMessageContent();
        //设置bitmap
        shareMessageContent.setIconView(iconView);
        // 对老的分享消息进行兼容
        if(!TextUtils.isEmpty(shareMessageContent.getUrl()) && TextUtils.isEmpty(shareMessageContent.getActionParam()))
        {
            // Old format means a URL is present but no action parameter: url "x" with actionParam
            // "" goes here, while actionParam "p" goes to handleNewMsg whatever the URL holds.
            handleOldMsg();
        }
        else
        {
            handleNewMsg();
        }
    }

    protected ShareMessageContent shareMessageContent;

    protected ImageView iconView;
    // 分享消息标题
    protected TextView titleView;
    // 概述text
    protected TextView briefView;

    protected void handleNewMsg()
    {
        // Cleared so that a recycled holder last bound to an old-format message no longer offers
        // the collection entry.
        collectionAction = null;
        final String iconPath = shareMessageContent.getIconPath();
        final String shareTitle = shareMessageContent.getMsgName();
        final String msg_content = shareMessageContent.getMsgContent();
        final String actionParams = shareMessageContent.getActionParam();

        titleView.setText(shareTitle);

        if(!TextUtils.isEmpty(msg_content))
        {
            // Emoticon markup in the content is parsed into spans at scale 0.8, and AtSpan then
            // styles mentions to match the brief view's text size.
            ssb = ExpressionsFactory.getInstance().parseExpressionsOfContent(msg_content, 0.8f);
            AtSpan.fillSpannableStringBuilder(context, ssb, briefView.getTextSize());
            briefView.setText(ssb);
        }
        else {
            // Set to null explicitly so a recycled holder does not keep the previous message's
            // brief.
            briefView.setText(null);
        }
        final Map<String, String> defaultParams = new HashMap<String, String>();
        defaultParams.put("iconPath", iconPath);
        // Concatenating with "" always stores a String, even when the title is null.
        defaultParams.put("shareTitle", "" + shareTitle);

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ModuleApiManager.getDiscoveryApi().invoke(context, actionParams, defaultParams);
                    // The read receipt is sent only after invoke returns normally, because an
                    // exception jumps straight to the catch block, which just prints it.
                    sendReadedWhenReceiver();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Keeps the spannable built for the most recent new-format brief.
     */
    protected SpannableStringBuilder ssb;
    protected void handleOldMsg()
    {
        final String url = shareMessageContent.getUrl();
        String mc = shareMessageContent.getBrief();
        String content = shareMessageContent.getMsgContent();

        // Message content takes precedence, and the brief is used only when the content is empty.
        briefView.setText(TextUtils.isEmpty(content) ? mc : content);
        // Old-format messages carry no title of their own, so a fixed localized label is shown
        // instead.
        titleView.setText(UITools.getLocaleTextResource(R.string.share_articles));

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The web view receives the sender and message identifiers as extras next to the
                // URL.
                Intent intent = LinkWebviewActivity.createIntent(context, null, url, true);
                intent.putExtra("sourceType", msgEntity.getFromType());
                intent.putExtra("sourceId", msgEntity.getFromId());
                intent.putExtra("sourceName", msgEntity.getFromName());
                intent.putExtra("sourceDisplayName", msgEntity.getSourceDisplayName());
                intent.putExtra("inlineMsgId", msgEntity.getMsgId());
                context.startActivity(intent);
                sendReadedWhenReceiver();
            }
        });
        // collectionAction is set here and cleared in handleNewMsg, so a recycled holder bound to
        // a new-format message offers no collection menu item.
        collectionAction = new Method.Action() {
            @Override
            public void invoke() {

                UnityCollectionModel collectionModel = new UnityCollectionModel();
                collectionModel.setSourceType(msgEntity.getFromType());
                collectionModel.setSourceId(msgEntity.getFromId());
                collectionModel.setSourceName(msgEntity.getFromName());
                collectionModel.setSourceDisplayName(msgEntity.getSourceDisplayName());
                collectionModel.setContentType(5);

                // The cast relies on the model holding an HrefCollectionContent once content type
                // 5 is set. The brief is read from the view when the menu entry is chosen, not
                // when the message is bound.
                HrefCollectionContent collectionContent = (HrefCollectionContent) collectionModel.getCollectionContent();
                collectionContent.setBrief(briefView.getText().toString());
                collectionContent.setUrl(url);

                UamApiService.addUnityCollection(collectionModel);
            }
        };
    }

    // 菜单
    protected Method.Action collectionAction;

    @Override
    protected List<ViewHolderLongClickMenu> getContextMenuItemList()
    {
        List<ViewHolderLongClickMenu> items = super.getContextMenuItemList();
        // The collection entry appears only for old-format messages, because only handleOldMsg
        // leaves collectionAction non-null. The reply entry is always added after it.
        if(collectionAction != null) items.add(getLongClickMenuCollection());
        items.add(getLongClickMenuReply());
        return items;
    }

    @Override
    protected void onContextMenuItemClick(ViewHolderLongClickMenu item)
    {
        // collectionAction is non-null whenever this branch runs, since the collection entry is
        // only listed in that case. Every other item goes to the superclass.
        if(item != null && item.equals(getLongClickMenuCollection()))
            collectionAction.invoke();
        else super.onContextMenuItemClick(item);
    }
}
