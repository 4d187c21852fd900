/*
 * Gson-mapped wrapper for the eventIDs array of id pairs; the list is null when that key is
 * absent.
 */
package com.quaviro.sled.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IDTableResultRespData {
	@SerializedName("eventIDs")
	private List<IDTableItemRespData> eventIDs;

	public List<IDTableItemRespData> getEventIDs() {
		return eventIDs;
	}

	public void setEventIDs(List<IDTableItemRespData> eventIDs) {
		this.eventIDs = eventIDs;
	}
}
