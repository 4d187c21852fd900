/*
 * Maps message types to content classes and instantiates them reflectively through their
 * DMessageModel constructor. If the type is unregistered or construction fails, it uses the class
 * registered under -1 instead.
 */
package com.quaviro.sled.model.message;

import com.quaviro.sled.model.DMessageModel;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class MessageContentFactory {
    /**
     * Plain static HashMap; registering a type again replaces its class.
     */
    public static HashMap<Integer, Class<? extends MessageContent>> msgCntClsMap = new HashMap<>();

    public static void regist(int msgType, Class<? extends MessageContent> cls) {
        msgCntClsMap.put(msgType, cls);
    }



    /**
     * Returns null when neither the message's type nor -1 yields an instance. Errors from the
     * fallback are dropped silently.
     */
    public static MessageContent parse(DMessageModel msgEntity) {
        MessageContent result = null;

        Class<? extends MessageContent> cls = msgCntClsMap.get(msgEntity.getMsgType());
        if(cls != null) {
            try {
                Constructor<? extends MessageContent> constructor = cls.getConstructor(DMessageModel.class);
                result = constructor.newInstance(msgEntity);
            }catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Also reached when the registered class lacks a DMessageModel constructor or its
        // constructor throws.
        if(result == null) {
            try {
                // -1 is the fallback type for unknown messages
                cls = msgCntClsMap.get(-1);
                Constructor<? extends MessageContent> constructor = cls.getConstructor(DMessageModel.class);
                result = constructor.newInstance(msgEntity);
            }catch (Throwable e) {

            }
        }
        return result;
    }
}
