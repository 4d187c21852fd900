/*
 * Contract for message processors: process handles one message, and settable hooks run before
 * processing (returning a boolean) and after processing finishes.
 */
package com.quaviro.sled.apns.processor;

import com.quaviro.sled.model.DMessageModel;

public interface ProcessInterface {
	
	public interface BeforProcessListener {
		
		/**
		 * 在处理消息前处理
		 */
		public boolean process(DMessageModel message);
	}
	
	public interface FinishProcessListener {
		public void process(DMessageModel message);
	}
	
	/**
	 * 描述：处理消息
	 */
	public boolean process(DMessageModel message);
	

	public void setBeforProcessListener(BeforProcessListener listener);
	
	public void setFinishProcessListener(FinishProcessListener listener);
}
