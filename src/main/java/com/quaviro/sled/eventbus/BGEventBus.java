/*
 * Process-wide holder for one synchronous Guava EventBus and one AsyncEventBus, each created on
 * first use. An object registered through one pair of methods receives only events posted to that
 * same bus. The async bus delivers events on threads from a cached thread pool.
 */
package com.quaviro.sled.eventbus;

import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.EventBus;

import java.util.concurrent.Executors;

public class BGEventBus {
	private static BGEventBus mInstance;
	private EventBus mEventBus;
	private AsyncEventBus mAsyncEventBus;
	
	public static BGEventBus getInstance(){
		if(mInstance == null){
			synchronized (BGEventBus.class) {
				mInstance = new BGEventBus();
			}
		}
		
		return mInstance;
	}

	public EventBus getEventBus() {
		if(mEventBus == null){
			synchronized (BGEventBus.class) {
				mEventBus = new EventBus();
			}
		}
		return mEventBus;
	}

	public AsyncEventBus getAsyncEventBus() {
		if(mAsyncEventBus == null){
			synchronized (BGEventBus.class) {
				mAsyncEventBus = new AsyncEventBus( Executors.newCachedThreadPool());
			}
		}
		return mAsyncEventBus;
	}
	
	public void registerEventBus(Object object){
		getEventBus().register(object);
	}
	
	/**
	 * Guava throws IllegalArgumentException when asked to unregister an object it does not hold.
	 * Any such exception is ignored here, so a repeated call does not throw.
	 */
	public void unregisterEventBus(Object object){
		try{
			getEventBus().unregister(object);
		}
		catch(Exception e){}
	}
	
	/**
	 * Registers with the async bus, not the synchronous one that registerEventBus uses.
	 */
	public void registerAsyncEventBus(Object object){
		getAsyncEventBus().register(object);
	}
	
	/**
	 * Same as unregisterEventBus, but for the async bus.
	 */
	public void unregisterAsyncEventBus(Object object){
		try{
			getAsyncEventBus().unregister(object);
		}
		catch(Exception e){}
	}
}
