/*
 * Displays plain text chat messages with clickable links and phone numbers, plus the long-press
 * menu for copy, forward, notice, collection and reply. initialize builds the text view and a
 * SpannableStringHelper whose link and phone callbacks open a web view or a dial sheet.
 * setMessageEntityCore runs the message text through that helper on each bind and resets the
 * receipt tip. onContextMenuItemClick sends menu choices to the forward helper, to
 * forwardBulletin, to a collection upload or to the superclass, in that order. A double tap on the
 * text, detected by TxtClickListener, asks the adapter to show the full text.
 */
package com.quaviro.message.view.viewholder;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.message.view.viewholder.forward.ForwardMenu;
import com.quaviro.sled.activity.LinkWebviewActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.http.UamApiService;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.BulletinModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.message.TextMessageContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.Util;
import com.quaviro.sled.view.ActionSheet;
import com.quaviro.sled.view.SpannableStringHelper;

import java.util.List;

/**
 * 文本消息
 */
public class TextMessageViewHolder extends MessageOrientationBubbleViewHolder
{
    public TextMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver)
    {
        super(itemView, adapter, isReceiver);
    }

    protected TextView textView;

    public void initialize()
    {
        super.initialize();

        textView = (TextView) layoutInflater.inflate(R.layout.chat_msg_content_text, null);
        // The inflated size in pixels is scaled by the user's text-size multiple from the settings
        // module.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * ModuleApiManager.getSettingApi().getTextSizeMultiple());
        setContentView(textView);
        // LinkMovementMethod lets the spans built by SpannableStringHelper receive taps inside the
        // TextView.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setOnClickListener(new TxtClickListener());
        textView.setOnLongClickListener(defaultLongClickListener);

        spannableStringHelper = new SpannableStringHelper(context);
        spannableStringHelper.setOnHrefClickListener(new Method.Action1<String>() {
            @Override
            public void invoke(String href)
            {
                // A pending isLongPress flag means this tap ended a long press, so it is consumed
                // and reset instead of opening the link. A later plain tap opens it.
                if(isLongPress)
                    isLongPress = false;
                else
                {
                    Intent intent = LinkWebviewActivity.createIntent(context, null, href, true);
                    intent.putExtra("sourceType", msgEntity.getFromType());
                    intent.putExtra("sourceId", msgEntity.getFromId());
                    intent.putExtra("sourceName", msgEntity.getFromName());
                    intent.putExtra("sourceDisplayName", msgEntity.getSourceDisplayName());
                    intent.putExtra("inlineMsgId", msgEntity.getMsgId());
                    context.startActivity(intent);
                }
            }
        });
        spannableStringHelper.setOnTelClickListener(new Method.Action1<String>() {
            @Override
            public void invoke(final String tel)
            {
                if(isLongPress)
                    isLongPress = false;
                else
                {
                    LogPrint.mark();
                    final ActionSheet actionSheet = new ActionSheet(context);
                    // The sheet holds one entry, so whichever position comes back, it dials the
                    // tapped number and then hides the sheet.
                    actionSheet.show(new String[]{UITools.getLocaleTextResource(R.string.dial)}, new Method.Action1<Integer>() {
                        @Override
                        public void invoke(Integer position) {
                            Util.callPhone(context, tel);
                            actionSheet.hide();
                        }
                    }, true);
                }
            }
        });
    }
    protected SpannableStringHelper spannableStringHelper;

    protected void initOtherAfterSetContentView()
    {
        super.initOtherAfterSetContentView();
        textView.setTextColor(ATCompileUtil.ATMessageCenter.CHAT_OTHER_TEXT_COLOR);
    }

    protected void initSelfAfterSetContentView()
    {
        super.initSelfAfterSetContentView();
        textView.setTextColor(ATCompileUtil.ATMessageCenter.CHAT_SELF_TEXT_COLOR);
        // Links in sent bubbles use the normal text colour as well, so they do not show a separate
        // link colour there.
        textView.setLinkTextColor(ATCompileUtil.ATMessageCenter.CHAT_SELF_TEXT_COLOR);
    }

    @Override
    public void setMessageEntityCore(DMessageModel msgEntity)
    {
        super.setMessageEntityCore(msgEntity);
        CharSequence text;
        if(msgEntity.getMessageContent() instanceof TextMessageContent)
        {
            TextMessageContent messageContent = (TextMessageContent) msgEntity.getMessageContent();
            // Typed text content is preferred, and the raw content string is used only when the
            // content object is some other type.
            text = messageContent.getText();
        }
        else
            text = msgEntity.getContent();

        // Null is replaced by an empty string before parsing, so the helper never receives null.
        if(text == null) text = "";

        SpannableString ss = spannableStringHelper.parse(text);
        textView.setText(ss);
        textView.requestLayout();

        if(isReceiver)
        {
            // The tip is hidden first so a recycled holder does not keep the previous message's
            // state, then shown again only when this message asks for a read receipt.
            recReceiptTipView.setVisibility(View.GONE);
            if(msgEntity.isNeedReadReceipt())
                recReceiptTipView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected List<ViewHolderLongClickMenu> getContextMenuItemList() {

        List<ViewHolderLongClickMenu> items = super.getContextMenuItemList();
        if(!ATCompileUtil.ATGlobal.IS_DISABLE_COPY) // 复制
            items.add(1, getLongClickMenuCopy());
        // 转发
        items.addAll(ForwardMenu.createForwardMenus(context, msgEntity));
        if (msgEntity.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_GROUP) {
            // 置为公告
            String groupId = msgEntity.getTalkWithId();
            DGroupModel groupModel = DGroupModel.getById(groupId);
            // Only the group owner or an admin, checked against the locally cached group, may post
            // the text as a group notice. No entry appears when the group is not cached.
            if (groupModel != null && (ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(groupModel.getOwnerId()) || groupModel.isAdmin(ModuleApiManager.getAuthApi().getLoginInfo().getUserId()))) {
                items.add(getLongClickMenuSetAsNotice());
            }
        }
        // 收藏
        if (!DMessageModel.isMsgReadOnly(msgEntity.getMsgId()))

            items.add(getLongClickMenuCollection());
        // 回复
        items.add(getLongClickMenuReply());
        return items;
    }

    @Override
    protected void onContextMenuItemClick(ViewHolderLongClickMenu item) {


        // 转发
        if(ForwardMenu.handleContextMenuItemClick(context, item, msgEntity))
            return;

        if(item != null && item.equals(getLongClickMenuSetAsNotice())) {
            forwardBulletin(context, msgEntity);
        }
        else if(item != null && item.equals(getLongClickMenuCollection()))
        {
            UnityCollectionModel collectionModel = new UnityCollectionModel();
            // From types 1 and 2 are both stored as source type 1, and any other type is copied
            // unchanged.
            if (msgEntity.getFromType() == 2 || msgEntity.getFromType() == 1) {
                collectionModel.setSourceType(1);
            } else {
                collectionModel.setSourceType(msgEntity.getFromType());
            }
            collectionModel.setSourceId(msgEntity.getFromId());
            collectionModel.setSourceName(msgEntity.getFromName());
            collectionModel.setSourceDisplayName(msgEntity.getSourceDisplayName());
            collectionModel.setContentType(1);
            collectionModel.setContent(msgEntity.getContent());
            UamApiService.addUnityCollection(collectionModel);
        }
        else super.onContextMenuItemClick(item);
    }

    /**
     * Builds a notice draft from a group message and opens the notice editor. Non-group messages
     * are ignored.
     */
    public static void forwardBulletin(Context context, DMessageModel msg) {
        if (msg.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_GROUP) {
            // 设置为公告
            String userName = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName();
            String title = userName + "：" + msg.getContent();
            String content = msg.getContent();
            // The title is the local user's name, a full-width colon and the message, cut to 20
            // characters. For example, "Ann" and a 30-character message give 34 characters, which
            // are cut to 20. The content alone is kept up to 500 characters.
            if (title.length() > 20)
                title = title.substring(0, 20);
            if (content.length() > 500)
                content = content.substring(0, 500);
            BulletinModel model = new BulletinModel();
            model.setTitle(title);
            model.setContent(content);
            ModuleApiManager.getContactApi().startBulletinSendActivity(context, msg.getTalkWithId(), model);
        }
    }

    /**
     * 双击item事件点击事件
     */
    class TxtClickListener implements View.OnClickListener {
        /**
         * Starting at -1 makes the first gap far larger than 400 ms, so a single tap never counts
         * as a double tap.
         */
        long lastClickTime = -1;

        @Override
        public void onClick(View v) {
            // Two taps less than 400 ms apart show the full text. The time is updated on every
            // tap, so a third quick tap triggers it again.
            if(System.currentTimeMillis() - lastClickTime < 400L) {
                if (adapter != null) {
                    adapter.showFullTxt(textView, textView.getText());
                }
            }
            lastClickTime = System.currentTimeMillis();
        }
    }
}
