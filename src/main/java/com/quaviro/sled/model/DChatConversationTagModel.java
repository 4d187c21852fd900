/*
 * Describes a marker shown on a chat conversation, such as being mentioned or a new bulletin,
 * identified by a KEY constant with display text in value. Each construction reloads the shared
 * static VALUE strings from localized resources. Those strings stay null until the first instance
 * is created, and afterwards they reflect the locale at the most recent construction.
 */
package com.quaviro.sled.model;

import com.quaviro.sled.dao.R;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;

import java.io.Serializable;

public class DChatConversationTagModel implements Serializable {
	public static final String KEY_AT_ME = "AT_ME";
	public static final String KEY_NEW_BULLETIN = "NEW_BULLETIN";
	public static final String KEY_AT_ALL = "AT_ALL";
	public static final String KEY_WAIT_APPROVAL = "WAIT_APPROVAL";

	public static String VALUE_AT_ME;
	public static String VALUE_AT_ALL;
	public static String VALUE_NEW_BULLETIN;
	public static String VALUE_WAIT_APPROVAL;


	/**
	 * Auto-read markers are removed once the conversation is opened. Custom markers are removed
	 * only by an explicit removal.
	 */
	public static final int READ_TYPE_AUTO = 0; //自动阅读后删除
	public static final int READ_TYPE_CUSTOM = 1; //自定义，删除只能自己指定

	/**
	 * 标识
	 */
	protected String key;
	/**
	 * 标识内容
	 */
	protected String value;
	/**
	 * 阅读类型
	 * 0 进入会话后则删除标识
	 * 1 由指定的移除标识删除
	 */
	protected int readType;

	protected String refMsgId;
	/**
	 * A value of 0 means no send time has been set.
	 */
	protected long sendTime = 0;

	public DChatConversationTagModel(){
		readType = READ_TYPE_AUTO;
		VALUE_AT_ME = UITools.getLocaleTextResource(R.string.someone_at_me);
		VALUE_AT_ALL = UITools.getLocaleTextResource(R.string.have_all_message);
		VALUE_NEW_BULLETIN = UITools.getLocaleTextResource(R.string.the_latest_notice);
		VALUE_WAIT_APPROVAL = UITools.getLocaleTextResource(R.string.wait_audit);
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getReadType() {
		return readType;
	}

	public void setReadType(int readType) {
		this.readType = readType;
	}

	public String getRefMsgId() {
		return refMsgId;
	}

	public void setRefMsgId(String refMsgId) {
		this.refMsgId = refMsgId;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	@Override
	public boolean equals(Object o) {
		// Two markers are equal when their keys match and StringUtil.isEqualsNoCaseEmptyOrNull
		// accepts their refMsgIds. value, readType and sendTime play no part in the comparison.
		if(!(o instanceof DChatConversationTagModel))
			return false;
		DChatConversationTagModel model = (DChatConversationTagModel)o;
		return getKey().equals(model.getKey())
				&& StringUtil.isEqualsNoCaseEmptyOrNull(getRefMsgId(), model.getRefMsgId());
	}
}
