/*
 * Maps a numeric message type to its content view: type 7 gives a location view, type 96 gives a
 * mixed text-and-image view, and any other type throws a RuntimeException. Callers share one
 * lazily created instance. The two protected create methods let a subclass return its own view
 * classes.
 */
package com.quaviro.message.view.messagecontent;

import android.content.Context;

import com.quaviro.sled.module.message.IMessageContentView;
import com.quaviro.sled.module.message.IMessageContentViewFactory;

public class MessageContentViewFactoryImpl implements IMessageContentViewFactory {

    private static MessageContentViewFactoryImpl instance;

    /**
     * The instance is built on the first call, and every later call returns that same instance.
     */
    public static MessageContentViewFactoryImpl getInstance(){
        if(instance == null)
            instance = new MessageContentViewFactoryImpl();
        return instance;
    }

    @Override
    public IMessageContentView createMessageContentView(Context context, int msgType) {
        IMessageContentView view;
        switch (msgType){
            case 7:
                view = createLocationMessageContentView(context);
                break;
            case 96 //图文混排
            :
                view = createMixMessageContentView(context);
                break;
            default:
                throw new RuntimeException("不支持创建该消息view:" + msgType);
        }

        return view;
    }

    protected IMessageContentView createMixMessageContentView(Context context) {
        return new MixMessageContentView(context);
    }

    protected IMessageContentView createLocationMessageContentView(Context context) {
        return new LocationMessageContentView(context);
    }
}
