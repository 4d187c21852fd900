/*
 * Event carrying one newly received DMessageModel to bus subscribers through a plain getter and
 * setter.
 */
package com.quaviro.sled.eventbus.event.message;

import com.quaviro.sled.model.DMessageModel;

public class ReceiveNewMessageEvent {
	protected DMessageModel msg;

	public DMessageModel getMsg() {
		return msg;
	}

	public void setMsg(DMessageModel msg) {
		this.msg = msg;
	}

}
