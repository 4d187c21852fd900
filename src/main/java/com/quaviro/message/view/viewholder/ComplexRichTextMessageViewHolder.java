/*
 * Shows the first item of a complex message's contents array as a card with a title, brief text
 * and an optional image, and runs that item's action on tap. On each bind, setMessageEntityCore
 * fills the @Expose fields of this holder from the content JSON through GsonFill. This populates
 * contents, with action_type and action_param mapped by their serialized names. The click handler
 * reads the same contents field, so it acts on whatever the latest bind loaded.
 */
package com.quaviro.message.view.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.message.ComplexMessageContent;
import com.quaviro.sled.util.ExpressionsFactory;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.utils.ChatActionInvoker;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.extension.GsonFactory;
import com.google.gson.extension.GsonFill;
import com.nostra13.universalimageloader.extension.BGImageLoader;

import org.apache.commons.lang.ArrayUtils;

public class ComplexRichTextMessageViewHolder extends MessageSwitchOrientationBubbleViewHolder {
	protected TextView titleView;
	protected ImageView imageView;
	protected TextView briefView;
	@Expose
	protected ContentItem[] contents;
	protected ComplexMessageContent messageContent;
	
	/**
	 * Mirrors one element of the JSON contents array: a nested content object with title and
	 * brief, an image URL, and the action to run.
	 */
	protected class ContentItem {
		@Expose
		InnerContent content;
		@Expose
		String img;
		@Expose
		@SerializedName(value = "action_type")
		protected int actionType;
		@Expose
		@SerializedName(value = "action_param")
		protected String actionParam;
	}
	
	protected class InnerContent {
		@Expose
		String title;
		@Expose
		String brief;
	}

	public ComplexRichTextMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
		super(itemView, adapter, isReceiver);
	}

	@Override
	public void initialize() {
		super.initialize();
		
		View contentView = layoutInflater.inflate(R.layout.chat_msg_content_rich_text, null);
		titleView = (TextView)contentView.findViewById(R.id.title_view);
		imageView = (ImageView)contentView.findViewById(R.id.image_view);
		briefView = (TextView)contentView.findViewById(R.id.brief_view);
		
		setContentView(contentView);
		
		contentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no items, a tap does nothing; otherwise only the first item's action runs,
				// followed by sendReadedWhenReceiver.
				if(ArrayUtils.isEmpty(contents)) return;
				
				ContentItem firstContentItem = contents[0];
				ChatActionInvoker.invoke(context, msgEntity.toAAModel(), firstContentItem.actionType, firstContentItem.actionParam);
				sendReadedWhenReceiver();
			}
		});
		contentView.setOnLongClickListener(defaultLongClickListener);
	}
	
	@Override
	protected void switchFillStyle() {
		super.switchFillStyle();
		
		// The same 16dp side margins and 8dp top and bottom margins as the linear holder's fill
		// style.
		int padLR = UnitConverter.dip2px(16);
		int padTB = UnitConverter.dip2px(8);
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)rootLayout.getLayoutParams();
		mlp.setMargins(padLR, padTB, padLR, padTB);
		rootLayout.setLayoutParams(mlp);
	}
	
	@Override
	protected void switchOrientationStyle() {
		super.switchOrientationStyle();
		
		contentView.setPadding(0, 0, 0, 0);
	}

	@Override
	public void setMessageEntityCore(DMessageModel msgEntity) {
		super.setMessageEntityCore(msgEntity);
		
		messageContent = (ComplexMessageContent)msgEntity.getMessageContent();
		JsonObject contentJson = messageContent.getContentJson();
		// Fills contents from the JSON through a builder that honours only @Expose fields.
		GsonFill.fill(GsonFactory.createGsonBuilderWithExpose(), contentJson.toString(), this);
		
		// An empty or missing contents array, or a first item without content, leaves the views
		// cleared, as the click handler also guards.
		if(ArrayUtils.isEmpty(contents) || contents[0] == null || contents[0].content == null) {
			titleView.setText(null);
			briefView.setText(null);
			imageView.setVisibility(View.GONE);
			return;
		}
		ContentItem firstContentItem = contents[0];
		titleView.setText(firstContentItem.content.title);
		// The brief goes through the expressions parser before display, while the title is shown
		// unchanged.
		briefView.setText(ExpressionsFactory.getInstance().parseExpressionsOfContent(firstContentItem.content.brief));
		
        // A placeholder drawable shows until the loader fills the image from the adjusted URL;
        // without an img, the image view is hidden.
        if(!TextUtils.isEmpty(firstContentItem.img)) {
            String img = ATCompileUtil.tryCompatUrlForSZGA(firstContentItem.img);
        	imageView.setVisibility(View.VISIBLE);
        	imageView.setImageResource(R.drawable.head_image_null);
        	BGImageLoader.getInstance().displayImage(img, imageView);
        } else {
        	imageView.setVisibility(View.GONE);
        }
	}
}
