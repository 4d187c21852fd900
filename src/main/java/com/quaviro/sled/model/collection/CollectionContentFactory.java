/*
 * Maps content type numbers to CollectionContent subclasses and builds the matching wrapper for a
 * model by reflection. parse looks up the model's content type and calls that class's public
 * one-argument UnityCollectionModel constructor. If no class is registered, or construction
 * throws, it retries with the class registered under 1, and returns null if that also fails.
 */
package com.quaviro.sled.model.collection;

import com.quaviro.sled.model.UnityCollectionModel;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class CollectionContentFactory {

    /**
     * Shared static registry; calling regist again with the same type replaces the earlier class.
     */
    public static HashMap<Integer, Class<? extends CollectionContent>> clsMap = new HashMap<>();
    public static void regist(int msgType, Class<? extends CollectionContent> cls){
        clsMap.put(msgType, cls);
    }
    public static CollectionContent parse(UnityCollectionModel collectionModel){
        Class<? extends CollectionContent> cls = clsMap.get(collectionModel.getContentType());
        CollectionContent collectionContent = null;
        if(cls != null){
            try {
                Constructor<? extends CollectionContent> constructor = cls.getConstructor(UnityCollectionModel.class);
                collectionContent = constructor.newInstance(collectionModel);
            }catch (Throwable  e) {
                e.printStackTrace();
            }
        }
        if(collectionContent == null){
            // fall back to the type registered under 1
            try{
                cls = clsMap.get(1);
                Constructor<? extends CollectionContent> constructor = cls.getConstructor(UnityCollectionModel.class);
                collectionContent = constructor.newInstance(collectionModel);
            }catch (Throwable e) {
            }
        }
        return collectionContent;
    }
}
