/*
 * Event whose subscribers may record an error, which handle rethrows to the caller after posting.
 */
package com.quaviro.sled.eventbus.event;

import com.google.common.eventbus.EventBus;

public class SyncDataEvent extends BaseResultEvent {

	public void handle(EventBus eventBus) throws Throwable {
		eventBus.post(this);
		if(this.getError() != null){
			throw this.getError();
		}
	}
}
