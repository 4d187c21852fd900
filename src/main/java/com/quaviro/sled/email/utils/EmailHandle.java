/*
 * Forwards every message this Handler receives to one optional listener; while no listener is set,
 * messages are dropped.
 */
package com.quaviro.sled.email.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * 处理Email界面的业务请求
 *
 */
public class EmailHandle extends Handler {
	private Context context;

	/**
	 * Uses the no-argument Handler constructor, so messages are handled on the looper of the
	 * thread that created this object.
	 */
	public EmailHandle(Context context) {
		this.context = context;
	}

	public interface IHandleMessage {
		public void handleMessage(Message msg);
	}

	public IHandleMessage notify = null;

	/**
	 * Handle Message
	 *
	 * @param msg
	 *            message
	 */
	public void handleMessage(Message msg) {
		if (this.notify != null) {
			this.notify.handleMessage(msg);
		}
	}

	/**
	 * Set Hanle Message Listener
	 *
	 * @param listener
	 *            Listener
	 */
	public void sethandleMessageListener(IHandleMessage listener) {
		// Replaces any earlier listener; passing null stops delivery.
		this.notify = listener;
	}

}
