/*
 * Renders a complex message whose content JSON holds a "contents" array as a vertical stack of
 * item views. Each item view is built by reflection from its display_type and framed by 2dp
 * spacers. initialize creates the white vertical container once, and setMessageEntityCore clears
 * and refills it on every bind. In fill style, group and org chats also get an avatar-and-name
 * header first. While items render, generateItemView records whether any item carries an
 * action_param. handleExcludeItemActionParams runs after each fill and on bind, and sends a read
 * receipt for a received message only when no item has one.
 */
package com.quaviro.message.view.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.message.ComplexMessageContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.msgctr.MessageHelper;
import com.quaviro.sled.ui.linear.DataGridView;
import com.quaviro.sled.ui.linear.FormView;
import com.quaviro.sled.ui.linear.ILinearView;
import com.quaviro.sled.ui.linear.TButtons;
import com.quaviro.sled.ui.linear.TTextView;
import com.quaviro.sled.ui.linear.TitleView;
import com.quaviro.sled.ui.linear.WrapContentHeightLinearLayout;
import com.quaviro.sled.util.GsonUtil;
import com.quaviro.json.JsonUtil;
import com.quaviro.sled.util.UnitConverter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ComplexLinearMessageViewHolder extends MessageSwitchOrientationBubbleViewHolder {
	
	public final static int LINEAR_MESSAGE_CONTENT_VIEW_ID = 123456;
	protected LinearLayout contentView;
	/**
	 * Set by generateItemView when a rendered item has a non-empty action_param, cleared at the
	 * start of each bind, and read by handleExcludeItemActionParams.
	 */
	protected boolean includeItemActionParams = false;

	public ComplexLinearMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
		super(itemView, adapter, isReceiver);
	}

	@Override
	public void initialize() {
		super.initialize();
		
		// The height is forced to the sum of the children's measured heights, ignoring margins and
		// padding; for example, children measuring 4, 120 and 4 px give a height of 128 px.
		contentView = new WrapContentHeightLinearLayout(context) {
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				int totalMeasureHeight = 0;
				for (int i=0; i<getChildCount(); i++) {
					View child = getChildAt(i);
					totalMeasureHeight += child.getMeasuredHeight();
				}
				
				setMeasuredDimension(getMeasuredWidth(), totalMeasureHeight);
			}
			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				
				super.onLayout(changed, l, t, r, b);
			}
		};
		contentView.setBackgroundColor(Color.WHITE);
		contentView.setId(LINEAR_MESSAGE_CONTENT_VIEW_ID);
		contentView.setOrientation(LinearLayout.VERTICAL);
		setContentView(contentView);
		
		contentView.setOnLongClickListener(defaultLongClickListener);
	}

	@Override
	protected SenderStyle getSenderStyle() {
		ComplexMessageContent messageContent = (ComplexMessageContent)msgEntity.getMessageContent();
		// A senderStyle of 1 in the content JSON selects fill style; any other value defers to the
		// superclass choice.
		if(GsonUtil.getInteger(messageContent.getContentJson(), "senderStyle") == 1)
			return SenderStyle.Fill;
		return super.getSenderStyle();
	}
	
	@Override
	protected void switchFillStyle() {
		super.switchFillStyle();
		
		// Fill style draws the container on a bordered drawable with 1px padding, and gives
		// rootLayout 16dp side margins and 8dp top and bottom margins.
		contentView.setBackgroundResource(R.drawable.linear_message_bg);
		contentView.setPadding(1, 1, 1, 1);
		
		int padLR = UnitConverter.dip2px(16);
		int padTB = UnitConverter.dip2px(8);
		// The cast requires rootLayout's layout params to be MarginLayoutParams.
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)rootLayout.getLayoutParams();
		mlp.setMargins(padLR, padTB, padLR, padTB);
		rootLayout.setLayoutParams(mlp);
	}
	
	@Override
	protected void switchOrientationStyle() {
		super.switchOrientationStyle();
		
		// Removes the 1px padding that switchFillStyle may have set, so a holder moving between
		// styles does not keep it.
		contentView.setPadding(0, 0, 0, 0);
	}

	@Override
	public void setMessageEntityCore(DMessageModel msgEntity) {
		super.setMessageEntityCore(msgEntity);
		
		// Item views and the action flag from the previous bind are discarded before rebuilding.
		contentView.removeAllViews();
		includeItemActionParams = false;
		ComplexMessageContent messageContent = (ComplexMessageContent)msgEntity.getMessageContent();
		// Assumes the content JSON has a contents array; len is taken from it directly below.
		JsonArray contents = messageContent.getContentJson().getAsJsonArray("contents");
		// The sender header is added only in fill style and only for group or org conversations.
		if(getSenderStyle() == SenderStyle.Fill
				&& (msgEntity.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_GROUP 
				|| msgEntity.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_ORG)) {
			contentView.addView(createFillSenderStyleView());
		}
		
		contentView.addView(createSplitView(2));
		
		int len = contents.size();
		for (int i=0; i<len; i++) {
			JsonElement jsonElement = contents.get(i);
			// JSON null entries are skipped entirely and get no spacers.
			if (jsonElement.isJsonNull()) {
				continue;
			}
			
			JsonObject itemData = contents.get(i).getAsJsonObject();
			
			// display_type must be present, while display_pattern is optional and defaults to 0.
			int displayType = itemData.get("display_type").getAsInt();
			JsonElement displayPatternElement = itemData.get("display_pattern");
			int displayPattern = 0;
			if (displayPatternElement != null && !displayPatternElement.isJsonNull()) {
				displayPattern = displayPatternElement.getAsInt();
			}
			
			// Each item sits between two 2dp spacers inside its own vertical wrapper, and shares
			// the default long-click menu.
			View itemView = generateItemView(context, displayType, msgEntity, itemData);
			LinearLayout wrapLayout = new WrapContentHeightLinearLayout(context) ;
			wrapLayout.setOrientation(LinearLayout.VERTICAL);
			itemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			itemView.setOnLongClickListener(defaultLongClickListener);
			wrapLayout.addView(createSplitView(2));
			wrapLayout.addView(itemView);
			wrapLayout.addView(createSplitView(2));
			
			// Pattern 1 indents the item: a 2dp grey bar with a 12dp left margin is placed beside
			// the wrapper in a horizontal row, and that row is added in the wrapper's place.
			if (displayPattern == 1) {
				LinearLayout receiveLayout = new LinearLayout(context);
				receiveLayout.setOrientation(LinearLayout.HORIZONTAL);
				
				View view = new View(context);
				view.setBackgroundColor(0xffdddddd);
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
						UnitConverter.dip2px(2), LinearLayout.LayoutParams.MATCH_PARENT);
				llp.leftMargin = UnitConverter.dip2px(12);
				view.setLayoutParams(llp);
				receiveLayout.addView(view);
				receiveLayout.addView(wrapLayout);
				
				wrapLayout = receiveLayout;
			}
			
			contentView.addView(wrapLayout, 
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		
		// The trailing spacer matches the leading one, so the body starts and ends with 2dp of
		// space.
		contentView.addView(createSplitView(2));
		
		// Runs only after every item has had its chance to set includeItemActionParams.
		handleExcludeItemActionParams();
	}
	
	/**
	 * Builds an empty full-width view with a height of dp, converted to pixels, used as vertical
	 * spacing.
	 */
	protected View createSplitView(int dp) {
		View view = new View(context);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, UnitConverter.dip2px(dp));
		view.setLayoutParams(llp);
		
		return view;
	}
	
	/**
	 * Inflates the header layout and fills the avatar and name from the bound message's sender
	 * fields.
	 */
	protected View createFillSenderStyleView() {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater.inflate(R.layout.ui_chat_fill_sender_style_view, null);
		ImageView avatarView = (ImageView)view.findViewById(R.id.avatar_view);
		TextView nameView = (TextView)view.findViewById(R.id.name_view);
		ModuleApiManager.getContactApi().setAvatar(avatarView, msgEntity.getFromType(), msgEntity.getFromId(), msgEntity.getFromName());
		nameView.setText(msgEntity.getFromName());

		return view;
	}
	
	/**
	 * Maps display_type 0 to 4 to a view class and instantiates it through its Context
	 * constructor; the view then renders a JSONObject copy of the item. Any failure, including an
	 * unmapped type whose class lookup gives null, returns an empty View instead of throwing.
	 */
	protected View generateItemView(Context context, int displayType, 
			DMessageModel msgEntity, JsonObject data) {
		try {
			SparseArray<Class<?>> itemClsMap = new SparseArray<>();
			itemClsMap.put(0, TitleView.class);
			itemClsMap.put(1, DataGridView.class);
			itemClsMap.put(2, TTextView.class);
			itemClsMap.put(3, FormView.class);
			itemClsMap.put(4, TButtons.class);
			Class<?> itemViewCls = itemClsMap.get(displayType);
			Constructor<?> constructor = itemViewCls.getConstructor(new Class[]{Context.class});
			ILinearView linearView = (ILinearView) constructor.newInstance(new Object[]{context});
			
			// The Gson object is converted to org.json by serializing it to a string and parsing
			// it again.
			JSONObject jsonData = new JSONObject(data.toString());
			linearView.render(msgEntity, jsonData);
			// The flag is only set here; setMessageEntityCore clears it before each bind.
			if (!includeItemActionParams) {
				String actionParam = JsonUtil.getString(jsonData, "action_param");
				if (!TextUtils.isEmpty(actionParam)) {
					includeItemActionParams = true;
				}
			}
			
			return (View)linearView;
		} catch (Exception e) {
			e.printStackTrace();
			return new View(context);
		}
	}
	
	@Override
	public void onBindViewHolder() {
		super.onBindViewHolder();
		
		// Repeats the read-receipt check each time the holder is bound, not only when the content
		// is rebuilt.
		handleExcludeItemActionParams();
	}
	
	/**
	 * The receipt is sent only for received messages that have no item with an action param and
	 * whose on-screen read state is neither 1 nor 2.
	 */
	protected void handleExcludeItemActionParams() {
		if (!includeItemActionParams && isReceiver && msgEntity.getIsReadOnScreen() != 1
				&& msgEntity.getIsReadOnScreen() != 2) {
			MessageHelper.sendRecReceiptReadedInstruct(msgEntity);
		}
	}
	
	@Override
	protected List<ViewHolderLongClickMenu> getContextMenuItemList() {
		// Linear messages offer only delete in their long-press menu.
		List<ViewHolderLongClickMenu> itemList = new ArrayList<>();
		itemList.add(getMenuDeleteText());
		return itemList;
	}
}
