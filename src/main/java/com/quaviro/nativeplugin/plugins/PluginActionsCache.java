/*
 * Maps a plugin class and action name to a reflective Method and remembers the answer.
 * getActionMethod first scans the cache. On a miss it walks the class and its superclasses for a
 * method with that name that passes validMethod, then caches the result. Validation requires
 * @NativeMethod and at most two parameters, the second being ICallbackContext. A single lazily
 * created instance is shared.
 */
package com.quaviro.nativeplugin.plugins;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.google.common.base.Predicate;

import java.lang.reflect.Method;
import java.util.Vector;

public class PluginActionsCache {
    protected static class PluginActionEntity{
        protected Class<?> pluginCls;
        protected String action;
        protected Method method;

        public PluginActionEntity(Class<?> pluginCls,String action,Method method){
            this.pluginCls = pluginCls;
            this.action = action;
            this.method = method;
        }
    }

    /**
     * Scanned linearly on every lookup, so each lookup costs time proportional to the number of
     * distinct class/action pairs seen.
     */
    protected Vector<PluginActionEntity> cache = new Vector<>();

    private static PluginActionsCache instance;


    public static PluginActionsCache getInstance(){
        if(instance == null){
            instance = new PluginActionsCache();
        }

        return instance;
    }

    public Method getActionMethod(Class<?> pluginCls,String action) throws Throwable {
        for(PluginActionEntity pluginActionEntity:cache){
            if(pluginCls.equals(pluginActionEntity.pluginCls)
                 && action.equals(pluginActionEntity.action)){
                return pluginActionEntity.method;
            }
        }

        // The one-element array lets the lambda record a validation failure. It is thrown only
        // when no method matched, so a rejected overload does not hide a valid one.
        Throwable[] methodValidError = new Throwable[1];
        Method method = findMethod(pluginCls, action,forValid -> {
            try {
                validMethod(forValid);
            } catch (Throwable e) {
                methodValidError[0] = e;
                return false;
            }
            return true;
        });

        if(method == null && methodValidError[0] != null){
            throw methodValidError[0];
        }

        // When no method has that name at all, null is cached and later lookups return null
        // without searching again; a validation failure throws before reaching here and caches
        // nothing.
        cache.add(new PluginActionEntity(pluginCls,action,method));

        return method;
    }

    protected  Method findMethod(Class<?> cls,String action,Predicate<Method> methodValidtor) throws Throwable {
        // The first same-named method that passes validation wins; setAccessible lets protected
        // actions such as MediaProcessPlugin's be invoked.
        for( Method method : cls.getDeclaredMethods() ) {
            if(method.getName().equals(action) && methodValidtor.apply(method)) {
                method.setAccessible(true);
                return method;
            }
        }

        // Subclass methods are checked before inherited ones, and the search stops after Object.
        Class<?> superCls = cls.getSuperclass();
        if(superCls != null){
            return findMethod(superCls,action,methodValidtor);
        }

        return null;
    }



    protected void validMethod(Method method) throws Throwable {
        NativeMethod nativeMethodAnno = method.getAnnotation(NativeMethod.class);
        if(nativeMethodAnno == null){
            throw new RuntimeException(String.format("Plugin %s Method %s must include NativeMethod annotation!",method.getDeclaringClass().getSimpleName(),method.getName()));
        }



        Class<?>[] parameterTypes = method.getParameterTypes();
        // Zero, one or two parameters are allowed, and the first parameter's type is free:
        // start(Map, ICallbackContext) passes, while a (String, String) method is rejected.
        if(parameterTypes.length > 2 || (parameterTypes.length == 2 && !method.getParameterTypes()[1].equals(ICallbackContext.class))){
            throw new RuntimeException(String.format("The method signature must be %s(dynamic,ICallbackContext)!",method.getDeclaringClass().getSimpleName(),method.getName()));
        }
    }
}
