/*
 * Event carrying the DMessageModel whose send result is being reported to bus subscribers.
 */
package com.quaviro.sled.eventbus.event.message;

import com.quaviro.sled.model.DMessageModel;

public class MessageSendResultEvent {
	protected DMessageModel msg;

	public  DMessageModel getMsg() {
		return msg;
	}

	public void setMsg(DMessageModel msg) {
		this.msg = msg;
	}		
}
