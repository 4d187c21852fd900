/*
 * Static registry mapping a view type string to a factory that builds an INativeView from a
 * channel. For registNativeViewBuilderType, the factory calls the class's public constructor
 * taking an INativeViewChannel; if that constructor is missing or throws, it prints the error and
 * returns null. Registering a type again replaces the earlier builder.
 */
package com.quaviro.nativeplugin.view;

import com.google.common.base.Function;

import java.util.HashMap;
import java.util.Map;

public class NativeViewManager {

    static Map<String, Function<INativeViewChannel, INativeView>> registNativeViewBuilderMap = new HashMap<>();

    public static void registNativeViewBuilderType(String viewType, Class<? extends INativeView> nativeViewCls){
        registNativeViewBuilder(viewType, channel -> {
            try {
                return nativeViewCls.getConstructor(INativeViewChannel.class).newInstance(channel);
            }catch (Throwable e){
                e.printStackTrace();
                return null;
            }
        });
    }

    public static void registNativeViewBuilder(String viewType, Function<INativeViewChannel, INativeView> builder){
        registNativeViewBuilderMap.put(viewType, builder);
    }

    public static void unregistNativeViewBuilder(String viewType){
        registNativeViewBuilderMap.remove(viewType);
    }

    /**
     * The live map is returned, so changes made through it alter the registry directly.
     */
    public static Map<String, Function<INativeViewChannel, INativeView>> getRegistNativeViewBuilderMap(){
        return registNativeViewBuilderMap;
    }
}
