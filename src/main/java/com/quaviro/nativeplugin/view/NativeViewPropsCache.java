/*
 * Singleton cache of the method that handles a named property on a given view class.
 * getActionMethod scans its entries for the class and name pair. On a miss, findMethod searches
 * the class's declared methods for a NativeViewProp annotation with that name, then walks up the
 * superclasses. The result, including null, is appended, so a repeated lookup skips the reflection
 * scan.
 */
package com.quaviro.nativeplugin.view;

import com.quaviro.nativeplugin.NativeViewProp;

import java.lang.reflect.Method;
import java.util.Vector;

public class NativeViewPropsCache {

    private static NativeViewPropsCache instance;
    protected Vector<ViewPropEntity> cache = new Vector<>();

    public static NativeViewPropsCache getInstance(){
        if(instance == null){
            instance = new NativeViewPropsCache();
        }
        return instance;
    }

    public Method getActionMethod(Class viewCls, String propName) throws Throwable {
        for(ViewPropEntity viewPropEntity: cache){
            // The class must match exactly, so a subclass and its parent each get their own entry
            // even when they resolve to the same method.
            if(viewCls.equals(viewPropEntity.viewCls) && propName.equals(viewPropEntity.propName)){
                return viewPropEntity.method;
            }
        }
        Method method = findMethod(viewCls, propName);
        cache.add(new ViewPropEntity(viewCls, propName, method));
        return method;
    }

    protected Method findMethod(Class<?> viewCls, String propName) throws Throwable {
        // The subclass is searched before its superclass, so an annotated method there shadows a
        // superclass method that uses the same property name.
        for(Method method: viewCls.getDeclaredMethods()){
            NativeViewProp annotation = method.getAnnotation(NativeViewProp.class);
            if(annotation != null && propName.equals(annotation.name())){
                // This makes private or protected annotated setters callable through Method.invoke
                // from updateProperties.
                method.setAccessible(true);
                return method;
            }
        }
        Class superCls = viewCls.getSuperclass();
        if(superCls != null){
            return findMethod(superCls, propName);
        }
        return null;
    }

    protected static class ViewPropEntity {
        protected Class<?> viewCls;
        protected String propName;
        protected Method method;

        public ViewPropEntity(Class<?> viewCls, String propName, Method method) {
            this.viewCls = viewCls;
            this.propName = propName;
            this.method = method;
        }
    }
}
