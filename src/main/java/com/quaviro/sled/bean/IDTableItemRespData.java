/*
 * One Gson-mapped pair linking an exchange event id to a local event id; either one is null when
 * its key is missing from the JSON.
 */
package com.quaviro.sled.bean;

import com.google.gson.annotations.SerializedName;

public class IDTableItemRespData {
	@SerializedName("exchangeEventId")
	private String exchangeEventId;
	@SerializedName("localEventId")
	private String localEventId;

	public String getExchangeEventId() {
		return exchangeEventId;
	}

	public void setExchangeEventId(String exchangeEventId) {
		this.exchangeEventId = exchangeEventId;
	}

	public String getLocalEventId() {
		return localEventId;
	}

	public void setLocalEventId(String localEventId) {
		this.localEventId = localEventId;
	}

}
