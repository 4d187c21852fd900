/*
 * Base for native views whose properties are set by name from a map. updateProperties asks the
 * shared NativeViewPropsCache for the method annotated with each key, converts the value with
 * Reflector.parseArgument to that method's first parameter type, and invokes it on this object.
 * Keys without a method are skipped, and a failure on one key is printed before the loop moves on
 * to the next.
 */
package com.quaviro.nativeplugin.view;

import com.quaviro.nativeplugin.plugins.PluginHandlerAbstract;
import com.quaviro.utils.reflect.Reflector;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class NativeViewAbstract extends PluginHandlerAbstract implements INativeView {

    protected INativeViewChannel nativeViewChannel;

    public NativeViewAbstract(INativeViewChannel nativeViewChannel){
        super(nativeViewChannel);
        this.nativeViewChannel = nativeViewChannel;
    }

    @Override
    public void updateProperties(Map<String, Object> props){
        for(Map.Entry<String, Object> pair: props.entrySet()) {
            try {
                String key = pair.getKey();
                Object val = pair.getValue();
                // The lookup uses the runtime class, so annotated methods declared in subclasses
                // and in their superclasses are both found.
                Method setMethod = NativeViewPropsCache.getInstance().getActionMethod(this.getClass(), key);
                if (setMethod != null) {
                    Class<?> parameterType = setMethod.getParameterTypes()[0];
                    val = Reflector.parseArgument(parameterType, val);
                    try {
                        setMethod.invoke(this, val);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestory(){

    }
}
