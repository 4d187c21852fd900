/*
 * Keeps a lazily created singleton with a synchronous and an asynchronous Guava bus, separate from
 * any other bus instance, so events posted here reach only subscribers registered here. Sync posts
 * run subscribers on the caller's thread. Async posts run them on a cached thread pool that
 * creates threads as needed. The nested model is a plain carrier for a file path plus a talk-with
 * type and id.
 */
package com.quaviro.sled.util;

import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.EventBus;

import java.util.concurrent.Executors;

public class CommonEventBus {
    private static CommonEventBus mInstance;
    private EventBus mEventBus;
    private AsyncEventBus mAsyncEventBus;

    public static CommonEventBus getInstance(){
        if(mInstance == null){
            synchronized (CommonEventBus.class){
                mInstance = new CommonEventBus();
            }
        }
        return mInstance;
    }

    public EventBus getEventBus(){
        if(mEventBus == null){
            synchronized (CommonEventBus.class){
                mEventBus = new EventBus();
            }
        }
        return mEventBus;
    }

    public AsyncEventBus getAsyncEventBus(){
        if(mAsyncEventBus == null){
            synchronized (CommonEventBus.class){
                mAsyncEventBus = new AsyncEventBus(Executors.newCachedThreadPool());
            }
        }
        return mAsyncEventBus;
    }

    public void registerEventBus(Object object){
        getEventBus().register(object);
    }

    /**
     * Guava throws IllegalArgumentException for an object that is not registered; the empty catch
     * lets callers unregister without checking first.
     */
    public void unregisterEventBus(Object object){
        try {
            getEventBus().unregister(object);
        }catch (Exception e){}
    }

    /**
     * Subscribers are registered on the async bus, so events posted through getAsyncEventBus
     * reach objects registered here.
     */
    public void registerAsyncEventBus(Object object){
        getAsyncEventBus().register(object);
    }

    public void unregisterAsyncEventBus(Object object){
        try {
            getAsyncEventBus().unregister(object);
        }catch (Exception e){}
    }

    /**
     * The fields are public and mutable, and the constructor stores the three arguments as given,
     * nulls included.
     */
    public static class ChatBackgroundModel {
        public String filePath;
        public int talkWithType;
        public String talkWithId;

        public ChatBackgroundModel(String filePath,int talkWithType,String talkWithId){
            this.filePath = filePath;
            this.talkWithType = talkWithType;
            this.talkWithId = talkWithId;
        }
    }
}
