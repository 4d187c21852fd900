/*
 * Holds one shared instance with two lazily created Guava buses. The synchronous EventBus delivers
 * each post on the posting thread. The AsyncEventBus hands delivery to a cached thread pool.
 * Callers must post to the same bus they registered on, since the two keep separate subscriber
 * sets.
 */
package com.quaviro.sled.util;

import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.EventBus;

import java.util.concurrent.Executors;

public class BlogEventBus {
    private static BlogEventBus mInstance;
    private EventBus mEventBus;
    private AsyncEventBus mAsyncEventBus;

    public static BlogEventBus getInstance(){
        if(mInstance == null){
            synchronized (BlogEventBus.class){
                mInstance = new BlogEventBus();
            }
        }
        return mInstance;
    }

    public EventBus getEventBus(){
        if(mEventBus == null){
            synchronized (BlogEventBus.class){
                mEventBus = new EventBus();
            }
        }
        return mEventBus;
    }

    public AsyncEventBus getAsyncEventBus(){
        if(mAsyncEventBus == null){
            synchronized (BlogEventBus.class){
                mAsyncEventBus = new AsyncEventBus(Executors.newCachedThreadPool());
            }
        }
        return mAsyncEventBus;
    }

    public void registerEventBus(Object object){
        getEventBus().register(object);
    }

    /**
     * Guava throws IllegalArgumentException for an object that was never registered; swallowing it
     * makes a repeated or unmatched unregister harmless.
     */
    public void unregisterEventBus(Object object){
        try {
            getEventBus().unregister(object);
        }catch (Exception e){}
    }

    /**
     * This registers on the async bus returned by getAsyncEventBus, not on the synchronous one.
     */
    public void registerAsyncEventBus(Object object){
        getAsyncEventBus().register(object);
    }

    public void unregisterAsyncEventBus(Object object){
        try {
            getAsyncEventBus().unregister(object);
        }catch (Exception e){}
    }
}
