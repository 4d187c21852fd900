/*
 * Holds one chat conversation category, made up of an id, a name, an icon name, a read time, and
 * the conversations grouped under it, and supplies the built-in category set. getCategoryMap
 * indexes that built-in list by id for lookup. ChatConversationCategoryModel_Adapter binds only
 * id, name, icon and readTime, so the conversation list and the last conversation exist only in
 * memory.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatConversationCategoryModel extends BaseModel implements Serializable{

	protected String id;
	protected String name;
	protected String icon;
	protected Date readTime;
	/**
	 * Created empty with each instance and never replaced; getChatConversationList hands out this
	 * same list, so callers add and remove conversations through it.
	 */
	private List<DChatConversationModel> chatConversationList = new ArrayList<DChatConversationModel>();
	protected DChatConversationModel lastChatConversationModel;

	protected static Map<String, ChatConversationCategoryModel> categoryMap = null;

	/**
	 * Builds a new HashMap on every call from getBuiltInData, so each caller gets its own copy. If
	 * two categories shared an id, the later one would overwrite the earlier. With the current
	 * data the map has one key, "subscription".
	 */
	public static Map<String, ChatConversationCategoryModel> getCategoryMap() {
		Map<String, ChatConversationCategoryModel> categoryMap = new HashMap<String, ChatConversationCategoryModel>();
		List<ChatConversationCategoryModel> categories = getBuiltInData();
		for(ChatConversationCategoryModel m : categories) {
			categoryMap.put(m.getId(), m);
		}
		return categoryMap;
	}

	protected static List<ChatConversationCategoryModel> getBuiltInData() {
		// Returns newly created category objects on every call, so edits a caller makes to them do
		// not affect later calls.
		List<ChatConversationCategoryModel> categories = new ArrayList<>();
		ChatConversationCategoryModel subscription = new ChatConversationCategoryModel();
		subscription.setId("subscription");
		subscription.setName("subscription_accounts");
		subscription.setIcon("contact_account_icon_light");
		categories.add(subscription);
		return categories;
	}

	public List<DChatConversationModel> getChatConversationList() {
		return chatConversationList;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public Date getReadTime() {
		return readTime;
	}

	public void setReadTime(Date readTime) {
		this.readTime = readTime;
	}

	public DChatConversationModel getLastChatConversationModel() {
		return lastChatConversationModel;
	}

	public void setLastChatConversationModel(DChatConversationModel lastChatConversationModel) {
		this.lastChatConversationModel = lastChatConversationModel;
	}
}
