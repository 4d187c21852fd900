/*
 * Displays the trimmed text of the first item in a complex message's contents array as a
 * link-aware text bubble. Binding runs the text through the expressions parser and then
 * SpannableStringHelper. It also attaches a new click listener built from the message's content
 * item model: an item with an action param runs that action, and otherwise a quick double tap
 * opens the full text through the adapter. The long-press menu offers copy (unless globally
 * disabled), forward (except in account conversations), delete and collect. Copy and collect are
 * handled here, and the other entries go to the superclass.
 */
package com.quaviro.message.view.viewholder;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.http.UamApiService;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.ComplexMessageContentItemModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.MessageContentItemModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.message.ComplexMessageContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.ExpressionsFactory;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.utils.ChatActionInvoker;
import com.quaviro.sled.view.SpannableStringHelper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public class ComplexTextMessageViewHolder extends MessageOrientationBubbleViewHolder {
	protected ComplexMessageContent messageContent;
	protected TextView textView;
	protected SpannableStringHelper spannableStringHelper;

	public ComplexTextMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
		super(itemView, adapter, isReceiver);
	}

	@Override
	public void initialize() {
		super.initialize();
		
		textView = (TextView) layoutInflater.inflate(R.layout.chat_msg_content_text, null);
		// Scales the layout's default pixel size by the user's text size multiple, for example
		// 14px × 1.5 = 21px; this happens only in initialize, because applying it again would
		// compound the scaling.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize()*ModuleApiManager.getSettingApi().getTextSizeMultiple());
		// LinkMovementMethod lets clickable spans in the parsed text respond to taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		
		setContentView(textView);
		textView.setOnLongClickListener(new DefaultLongClickListener());
		
		spannableStringHelper = new SpannableStringHelper(this.context);
	}

	@Override
	protected void initOtherAfterSetContentView(){
		super.initOtherAfterSetContentView();
		// Received bubbles and own bubbles use different text colors, set after the content view
		// is attached.
		textView.setTextColor(ATCompileUtil.ATMessageCenter.CHAT_OTHER_TEXT_COLOR);
	}

	@Override
	protected void initSelfAfterSetContentView(){
		super.initSelfAfterSetContentView();
		textView.setTextColor(ATCompileUtil.ATMessageCenter.CHAT_SELF_TEXT_COLOR);
	}

	@Override
	public void setMessageEntityCore(DMessageModel msgEntity) {
		super.setMessageEntityCore(msgEntity);
		
		messageContent = (ComplexMessageContent)msgEntity.getMessageContent();
		// Expressions are parsed first, and span parsing then works on that result for this
		// message.
		CharSequence s = ExpressionsFactory.getInstance().parseExpressionsOfContent(getContentText());
		spannableStringHelper.setMsgEntity(msgEntity);
		s = spannableStringHelper.parse(s);
		textView.setText(s);
		// Forces a re-measure, since the new text can change the bubble size.
		textView.requestLayout();

		ComplexMessageContentItemModel complexMessageContentItemModel = ComplexMessageContentItemModel.getFromMsg(msgEntity);
		// A new listener per bind resets the double-tap timer and ties the listener to this
		// message's item.
		textView.setOnClickListener(new OnComplexMessageContentItemClickListener(complexMessageContentItemModel));
	}
	
	protected String getContentText() {
		// Returns an empty string when "contents" is missing or empty or its first item has no "content" field.
		JsonArray contents = messageContent.getContentJson()
	    		.getAsJsonArray("contents");
		if (contents == null || contents.size() == 0)
			return "";
		// Assumes the first element is a JSON object; its content is read as a string.
		JsonElement contentElement = contents
	    		.get(0)
	    		.getAsJsonObject()
	    		.get("content");
		if (contentElement == null || contentElement.isJsonNull())
			return "";
		String content = contentElement.getAsString();
		content = content.trim();
		return content;
	}
	
	protected class OnComplexMessageContentItemClickListener implements View.OnClickListener{
		/**
		 * Starting at -1 means the first click can never count as a double tap.
		 */
		protected long lastClickTime = -1;
		protected ComplexMessageContentItemModel itemModel;
		public OnComplexMessageContentItemClickListener(ComplexMessageContentItemModel itemModel){
			this.itemModel = itemModel;
		}
		@Override
		public void onClick(View v) {
			MessageContentItemModel item = itemModel.convertToMessageContentItemModel();
			// A blank action param means there is no action to run, so clicks only drive the
			// double-tap check.
			if(StringUtil.isNullOrWhiteSpace(item.getActionParam())){
				// a second click within 400 ms shows the full text
				if((System.currentTimeMillis() - lastClickTime) < 400){
					if(adapter != null){
						adapter.showFullTxt(textView, textView.getText());
					}
				}
				// The time is recorded on every click, so three taps each 300 ms apart open the
				// full text on both the second and the third tap.
				lastClickTime = System.currentTimeMillis();
			}else
				ChatActionInvoker.invoke(context, msgEntity.toAAModel(), item);
		}
	}
	
	@Override
	protected List<ViewHolderLongClickMenu> getContextMenuItemList() {
		List<ViewHolderLongClickMenu> itemList = new ArrayList<>();
        if(!ATCompileUtil.ATGlobal.IS_DISABLE_COPY)
    		itemList.add(getLongClickMenuCopy());
    	// Forwarding is left out for account conversations and when no message is bound.
    	if(msgEntity != null && msgEntity.getTalkWithType() != BaseMessageModel.TALK_WITH_TYPE_ACCOUNT)
    		itemList.add(getLongClickMenuForward());
    	itemList.add(getLongClickMenuDelete());
		itemList.add(getLongClickMenuCollection());
		return itemList;
	}
	
	@Override
	protected void onContextMenuItemClick(ViewHolderLongClickMenu menu) {
		// The copy and collect items are matched with equals; anything else, including null, goes
		// to the superclass.
		if(menu != null && menu.equals(getLongClickMenuCopy())) {
        	ClipboardManager cm = (ClipboardManager)context
        			.getSystemService(Context.CLIPBOARD_SERVICE);
            // Copy takes the displayed, parsed text, while collection below stores the raw trimmed
            // text from getContentText.
            cm.setText(textView.getText());
            Toast.makeText(context, R.string.copied_to_the_clipboard, Toast.LENGTH_SHORT).show();
		} else if(menu != null && menu.equals(getLongClickMenuCollection())) {
			UnityCollectionModel collectionModel = new UnityCollectionModel();
			// The collection entry records the sender as its source.
			collectionModel.setSourceType(msgEntity.getFromType());
			collectionModel.setSourceId(msgEntity.getFromId());
			collectionModel.setSourceName(msgEntity.getFromName());
			collectionModel.setSourceDisplayName(msgEntity.getSourceDisplayName());
			collectionModel.setContentType(1);
			collectionModel.setContent(getContentText());
			
        	UamApiService.addUnityCollection(collectionModel);
		} else
			super.onContextMenuItemClick(menu);
	}
}
