/*
 * One Gson-mapped attendee of a schedule entry, holding the attendee address and a response type
 * code. A missing ResponseType key leaves 0, which the code list treats as unknown.
 */
package com.quaviro.sled.bean;

import com.google.gson.annotations.SerializedName;

public class ScheduleAttendesData {
	@SerializedName("Address")
	private String address;
	@SerializedName("ResponseType")
	private int responseType;// 日程的参会进展状态 0=unknow(不确定), 1=organizer(组织者/发起人), 2=tentative(暂定), 3=accept(接受/通过), 4=decline(拒绝), 5=notResponded(占位，还没有响应/批准)。(对于预约来源的日程， 0=未定，3=接受，4=拒绝。)
	
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public int getResponseType() {
		return responseType;
	}
	public void setResponseType(int responseType) {
		this.responseType = responseType;
	}
	
}
